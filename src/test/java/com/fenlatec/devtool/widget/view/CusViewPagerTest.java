/*
 * Robolectric tests for CusViewPager: setting the same pages twice still gives one row of dots,
 * auto paging advances once per interval and pauses while detached, and an adapter-driven pager
 * reports reaching its last page. Auto paging runs on real time, so the tests sleep or poll with
 * TestServer.waitFor while idling the main looper to run what the pager sends. Each auto-paging
 * test removes the pager at its end.
 */
package com.fenlatec.devtool.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatec.devtool.R;
import com.xm_4399.cashback.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CusViewPagerTest {

    /**
     * Three pages made from the two dot drawables; the count of three is what the dot-row
     * assertion checks.
     */
    private final int[] pages = {R.drawable.dotsel, R.drawable.dotunsel, R.drawable.dotsel};
    private Activity activity;

    /** A pager with its dots showing, as the content of a started activity. */
    private CusViewPager pager() {
        // A new activity for each call, kept in the field so the adapter test can create its page
        // views in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CusViewPager pager = new CusViewPager(activity);
        // Dots are turned on because the first test counts them, reading the dot row as the
        // pager's child 1.
        pager.setIndicatorVisible(true);
        activity.setContentView(pager);
        return pager;
    }

    /** Real time passes for the auto paging thread, then the main looper runs what it sent. */
    private static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingPagesAgainKeepsOneRowOfDotsAndPagesOncePerInterval() throws Exception {
        CusViewPager pager = pager();
        pager.setResId(pages);
        pager.setResId(pages);
        // Two setResId calls must still leave three dots in that row, not six.
        assertEquals(3, ((ViewGroup) pager.getChildAt(1)).getChildCount());

        // After the first automatic change, one more second passes and the index must still be 1,
        // so setting the pages twice did not make the pager advance twice in that time.
        TestServer.waitFor(() -> pager.getCurIndex() != 0);
        pass(1000);
        assertEquals(1, pager.getCurIndex());
        ((ViewGroup) pager.getParent()).removeView(pager);
    }

    @Test
    public void autoPagingStopsWhileDetachedAndStartsAgainWhenAttached() throws Exception {
        CusViewPager pager = pager();
        pager.setResId(pages);
        ViewGroup parent = (ViewGroup) pager.getParent();
        parent.removeView(pager);
        // Four seconds pass while the pager is detached, and the index must stay at 0.
        pass(4000);
        assertEquals(0, pager.getCurIndex());

        parent.addView(pager);
        // Once the pager is attached again, paging must resume and reach page 1.
        TestServer.waitFor(() -> pager.getCurIndex() == 1);
        parent.removeView(pager);
    }

    @Test
    public void anAdapterPagerMovesToAPositionAndReportsItsLastPage() {
        CusViewPager pager = pager();
        // Auto paging is off so that only setPagerCurrentItem moves the pager during the
        // assertions.
        pager.setAutoChangePage(false);
        final boolean[] lastPage = {false};
        pager.setOnPageSelectedListener(new CusViewPager.OnPageSelectedListener() {
            @Override public void onNormalPage() { }
            @Override public void onLastPage() { lastPage[0] = true; }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            // Each page view is added to the container and returned as its own key, which matches
            // the identity check in isViewFromObject.
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Position 2 is the last of three pages, so the listener's onLastPage must have run.
        pager.setPagerCurrentItem(2);
        assertEquals(2, pager.getCurIndex());
        assertTrue(lastPage[0]);
    }
}
