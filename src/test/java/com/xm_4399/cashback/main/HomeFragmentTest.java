/*
 * Runs MainActivity against the test server and checks the home tab's goods list. The tests cover
 * the first page with its header views, load-more through the footer until a page comes back
 * empty, and pull-to-refresh back to page one. They also cover the switch between the paired and
 * single-row adapters, and the list emptying when a reload returns no goods. openHome builds the
 * activity and waits for goods; goodsCount reads the wrapped adapter, so header views never count.
 * tearDown takes the activity down, and the last test edits the server's goods in place and
 * restores them in a finally block.
 */
package com.xm_4399.cashback.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;
import com.xm_4399.cashback.main.adapter.NineSalesAdapter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** G1: the Home tab's goods feed (HomeFragment + SalePager) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Only tests that opened home have an activity to take down.
        if (main != null) main.pause().stop().destroy();
    }

    private PullRefreshListView openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final PullRefreshListView list = main.get().findViewById(R.id.home_sale_content);
        TestServer.waitFor(() -> goodsCount(list) > 0);
        return list;
    }

    static int goodsCount(PullRefreshListView list) {
        // Until the list holds a header-wrapped adapter, the count is 0.
        if (!(list.getAdapter() instanceof HeaderViewListAdapter)) return 0;
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Home tab: page 1 of `home` with its headers, then `goods` pages until an empty one ends the feed. */
    @Test
    public void homeTabShowsHeadersAndPagesGoodsToTheEnd() {
        PullRefreshListView list = openHome();
        assertEquals(2, list.getHeaderViewsCount()); // the pull header and home_header, added once
        assertEquals("今日上新", ((TextView) main.get().findViewById(R.id.home_tips_left)).getText().toString());
        assertEquals(4, ((android.widget.GridView) main.get().findViewById(R.id.home_nav_grid)).getAdapter().getCount());
        assertEquals(10, goodsCount(list));
        // The server hands out 10 goods, then 10 more, then 6, so the count goes 10, 20, 26.
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goodsCount(list) == 20);
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goodsCount(list) == 26);
        list.getmFooterView().performClick();
        // The empty fourth page changes only the footer text, not the count.
        TestServer.waitFor(() -> footerText(list).contains("点击查看更多商品"));
        assertEquals(26, goodsCount(list));
    }

    private static String footerText(PullRefreshListView list) {
        StringBuilder sb = new StringBuilder();
        collect(list.getmFooterView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        // The walk is depth-first, so the text of every TextView in the footer ends up in one
        // string.
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** A pull on the list reloads page 1 only, and the next load-more asks for page 2 again. */
    @Test
    public void pullToRefreshRestartsAtPageOne() {
        PullRefreshListView list = openHome();
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goodsCount(list) == 20);
        // Every event shares one timestamp; only the y position changes.
        long t = SystemClock.uptimeMillis();
        // A press near the top, then moves 60 px at a time down to 900, drag the pull header open.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the header takes its new height
        }
        // Releasing after the long drag starts the refresh, which reloads page 1 alone, so the
        // count falls back to 10.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        TestServer.waitFor(() -> goodsCount(list) == 10);
        // The refresh does not add home_header a second time.
        assertEquals(2, list.getHeaderViewsCount());
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goodsCount(list) == 20);
    }

    /** The show-style setting picks the one-a-row list or the two-a-row grid, also when it changes. */
    @Test
    public void showStyleSwitchesBetweenListAndGrid() {
        // false picks the paired adapter, and it is set before the activity exists so that the
        // first load uses it.
        UserPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setSaleShowStyle(false);
        PullRefreshListView list = openHome();
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof HomeListAdapter);
        assertEquals(5, goodsCount(list)); // 10 goods in pairs
        UserPrefs.getInstance(main.get()).setSaleShowStyle(true);
        // Pause and resume make the screen read the setting again, and it then switches to the
        // single-row adapter with 10 rows.
        main.pause().resume();
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NineSalesAdapter);
        assertEquals(10, goodsCount(list));
    }

    /** A reload whose first page has no goods empties the two-a-row list it showed (#30.31). */
    @Test
    public void emptyFirstPageEmptiesTheGrid() throws Exception {
        // Gets the server's private data object through reflection so the goods array can be
        // swapped during the test.
        java.lang.reflect.Field field = stubserver.Api.class.getDeclaredField("data");
        field.setAccessible(true);
        com.google.gson.JsonObject data = (com.google.gson.JsonObject) field.get(TestServer.start().api());
        com.google.gson.JsonElement goods = data.get("goods");
        UserPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setSaleShowStyle(false);
        PullRefreshListView list = openHome();
        data.add("goods", new com.google.gson.JsonArray()); // the server has no goods just now
        try {
            // The login broadcast triggers a reload from page 1, which now comes back empty.
            main.get().sendBroadcast(new android.content.Intent(MainActivity.mineDotAction).putExtra(MainActivity.extraLoginUser, true));
            TestServer.waitFor(() -> "好货正在赶来，请稍后来看看哦".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, goodsCount(list));
        } finally {
            // Restores the original goods array whether or not the assertions pass.
            data.add("goods", goods);
        }
    }
}
