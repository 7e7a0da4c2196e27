/*
 * Tests the launch path: the manifest launcher resolves to SplashActivity, and guide pages show on
 * the first start of a version. When the stored version code is known, the launch goes straight to
 * MainActivity. The tests also cover MainActivity's splash ad, with its countdown and timed
 * closing. Started activities are read from Robolectric's record, and openMain builds them after
 * checking that the intent targets MainActivity. The main controller it keeps is destroyed after
 * each test.
 */
package com.xm_4399.cashback.main;

import static com.xm_4399.cashback.main.MainActivityTest.idle;
import static com.xm_4399.cashback.main.MainActivityTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.fenlatec.devtool.widget.view.CusViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** S1: the launcher, its guide pages, and the splash ad of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        if (main != null) main.pause().stop().destroy();
    }

    /** The manifest's launcher, started as the home screen starts it. */
    private SplashActivity launch() {
        // The test queries the package manager with a launcher intent, so it follows the manifest
        // rather than naming SplashActivity itself. The first match must be SplashActivity.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(i, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);
        i.setClassName(app, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    private MainActivity openMain(Intent i) {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, i).setup();
        return main.get();
    }

    @Test
    public void firstStartShowsGuidePagesAndSkipOpensMain() {
        SplashActivity s = launch();
        View skip = s.findViewById(R.id.splash_skip);
        assertTrue(skip.isShown());
        // While the guide shows, nothing is started until skip is tapped.
        assertNull(shadowOf(s).peekNextStartedActivity());
        skip.performClick();
        assertTrue(s.isFinishing());
        MainActivity m = openMain(shadowOf(s).getNextStartedActivity());
        // the first start of a version shows no ad: the cover goes at once and the version is kept
        assertEquals(View.GONE, m.findViewById(R.id.main_loading_bg).getVisibility());
        assertEquals(1, UserPrefs.getInstance(app).getVersionCode());
        assertNotNull(MainActivityTest.shown(m).findViewById(R.id.home_sale_content));
    }

    @Test
    public void onlyATapOnTheLastGuidePageLeaves() {
        SplashActivity s = launch();
        CusViewPager pager = (CusViewPager) s.findViewById(R.id.splash_pageview);
        // The skip view's parent is the page view that takes taps. A tap on the first page starts
        // nothing.
        View page = (View) s.findViewById(R.id.splash_skip).getParent();
        page.performClick();
        assertNull(shadowOf(s).peekNextStartedActivity());
        // Moves to page index 2, the third page. After idling, a tap on the page finishes the
        // splash and starts MainActivity.
        pager.setCurrentPage(2);
        idle();
        page.performClick();
        assertTrue(s.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownVersionGoesStraightOn() {
        // A stored version code of 1 counts as known. The splash finishes during setup without
        // showing the guide, so the skip view is absent.
        UserPrefs.getInstance(app).setVersionCode(1);
        SplashActivity s = launch();
        assertTrue(s.isFinishing());
        assertNull(s.findViewById(R.id.splash_skip));
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdFromIndexCountsDownAndItsTapOpensItsLink() {
        UserPrefs.getInstance(app).setVersionCode(1);
        MainActivity m = openMain(new Intent(app, MainActivity.class));
        View ad = m.findViewById(R.id.main_ad_img);
        // The ad image shows only after the index reply arrives.
        settle(() -> ad.getVisibility() == View.VISIBLE);
        View timing = m.findViewById(R.id.main_ad_timing);
        settle(timing::isShown);
        // seconds left of index_ad_time (3); how many have passed depends on the machine's speed
        int left = Integer.parseInt(((android.widget.TextView) m.findViewById(R.id.main_ad_timing_second)).getText().toString());
        assertTrue(left >= 0 && left <= 3);
        // Tapping the ad starts ShakeActivity from its link. After idling, the ad and its
        // countdown are hidden.
        ad.performClick();
        assertEquals(ShakeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, timing.getVisibility());
    }

    @Test
    public void theAdAndTheCoverCloseByThemselves() {
        UserPrefs.getInstance(app).setVersionCode(1);
        MainActivity m = openMain(new Intent(app, MainActivity.class));
        View ad = m.findViewById(R.id.main_ad_img);
        settle(() -> ad.getVisibility() == View.VISIBLE);
        // After 2100 ms the cover is gone but the ad still shows. After another 1000 ms, 3100 ms
        // in all, the 3 s ad time has passed and the ad hides with no screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, m.findViewById(R.id.main_loading_bg).getVisibility());
        assertEquals(View.VISIBLE, ad.getVisibility()); // index_ad_time is 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
