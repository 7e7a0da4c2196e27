/*
 * Checks that the stored host index decides the base URL that ApiUrls builds requests from. Each
 * test starts TestServer, seeds the host index and host date in UserPrefs, and opens MainActivity
 * through a Robolectric controller. It then settles the main looper and compares the stored index
 * with what ApiUrls returns. The shared controller field lets close() destroy whichever activity a
 * test opened last. A test that closes activities itself sets the field to null so the last one is
 * not destroyed twice.
 */
package com.xm_4399.cashback.main;

import static com.xm_4399.cashback.main.MainActivityTest.idle;
import static com.xm_4399.cashback.main.MainActivityTest.rows;
import static com.xm_4399.cashback.main.MainActivityTest.settle;
import static com.xm_4399.cashback.main.MainActivityTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.mine.HostSwitchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** S3: the daily `init` host index and HostSwitchActivity choose the base that requests use. */
@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {
    /**
     * The same UserPrefs instance the app reads, so values set here are what MainActivity finds
     * when it starts.
     */
    private final UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        // Null when no activity was opened, or when the test already closed its own.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity open() {
        // setup() runs create, start and resume, so MainActivity's start-up work, including any
        // init request, begins before this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void initOnceADayStoresTheHostThatRequestsUse() {
        // A past host date makes the stored day stale, so opening MainActivity must run init. The
        // test then waits until the host date turns into today, which marks init as finished.
        prefs.setHostConfig(2);
        prefs.setHostTime("2000-01-01");
        open();
        settle(() -> CommonUtils.getCurrentDate().equals(prefs.getHostTime()));
        assertEquals(1, prefs.getHostConfig()); // the server's host
        assertEquals("http://www.cashback.example/?ct=mobile&ac=home", ApiUrls.getApiUrl("home"));
    }

    @Test
    public void noInitOnTheSameDayNorOnTheTestHost() {
        // Both indices get today's host date. Each pass opens a new MainActivity and waits for the
        // home list to fill, so start-up requests have run. It then checks that neither the stored
        // index nor ApiUrls.currentIndex moved.
        for (int host : new int[]{2, 0}) {
            prefs.setHostConfig(host);
            prefs.setHostTime(CommonUtils.getCurrentDate());
            MainActivity a = open();
            settle(() -> rows((ListView) shown(a).findViewById(R.id.home_sale_content)) > 0);
            assertEquals(host, prefs.getHostConfig());
            assertEquals(host, ApiUrls.currentIndex);
            close();
        }
        controller = null;
    }

    @Test
    public void hostSwitchFromMinePicksTheBase() {
        MainActivity a = open();
        a.findViewById(R.id.tab_rb_mine).performClick();
        // The tab click only posts work, so the looper is idled before the Mine page's views are
        // searched.
        idle();
        shown(a).findViewById(R.id.mine_host_switch).performClick();
        // The host switch button only starts an intent, which Robolectric records instead of
        // launching, so the test builds HostSwitchActivity from it.
        Intent i = shadowOf(a).getNextStartedActivity();
        HostSwitchActivity h = Robolectric.buildActivity(HostSwitchActivity.class, i).setup().get();
        assertTrue(((RadioButton) h.findViewById(R.id.hostswitch_fanxian)).isChecked());
        // Clicking the other option stores index 2 at once, and the next ApiUrls call already
        // builds on that base.
        h.findViewById(R.id.hostswitch_8yuan).performClick();
        assertEquals(2, prefs.getHostConfig());
        assertEquals("http://api.shop.example/?ct=mobile&ac=index", ApiUrls.getApiUrl("index"));
    }

    @Test
    public void theStoredHostIsUsedFromTheStart() {
        // Writes the raw preference key, bypassing UserPrefs, then reruns Application.onCreate to
        // act as a new process start. The base for index 3 must come from that stored value alone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("sp_host_config", 3).commit();
        RuntimeEnvironment.getApplication().onCreate(); // the next start of the app
        assertEquals("http://edit.cashback.example/", ApiUrls.getBaseUrl());
    }
}
