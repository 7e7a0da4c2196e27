/*
 * Robolectric tests that drive PullRefreshListView with synthetic touch events and footer clicks,
 * then check the header and footer hint texts and how often onRefresh and onLoadMore run. listOf
 * builds a laid-out 480 by 800 list with an adapter and a counting listener; touch sends one event
 * and advances the main looper 20 ms; drag splits a pull into five moves. One test checks that the
 * generated resource ids equal the ResourceIds constants.
 */
package com.fenlatec.devtool.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlatec.devtool.R;
import com.fenlatec.devtool.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshListViewTest {

    /**
     * calls[0] counts onRefresh and calls[1] counts onLoadMore; JUnit makes a new instance for
     * each test, so both start at zero.
     */
    private final int[] calls = new int[2];

    private PullRefreshListView listOf(int rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshListView list = new PullRefreshListView(activity);
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) items[i] = "row " + i;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override public void onRefresh() { calls[0]++; }
            @Override public void onLoadMore() { calls[1]++; }
        });
        activity.setContentView(list);
        // Measured and laid out by hand so the list, header and footer have a size before any
        // touch.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        // Runs whatever setup posted to the main looper before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** One touch event, then a frame, so the header's new height is laid out as on a device. */
    private static void touch(PullRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is always 100; only y changes, as in a vertical pull.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        list.onTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void drag(PullRefreshListView list, float from, float to) {
        touch(list, MotionEvent.ACTION_DOWN, from);
        // For example, drag(list, 100, 500) moves to y 180, 260, 340, 420 and 500.
        for (int i = 1; i <= 5; i++) touch(list, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void generatedRKeepsThePinnedIds() {
        // The header layout id must equal this fixed value, and the view and string ids must equal
        // the ResourceIds constants, so code using either set reaches the same resources.
        assertEquals(0x7f090096, R.layout.pull_refresh_listview_header);
        assertEquals(ResourceIds.ViewIds.xlistview_header_arrow, R.id.xlistview_header_arrow);
        assertEquals(ResourceIds.StringIds.xlistview_footer_hint_nomoredata, R.string.xlistview_footer_hint_nomoredata);
    }

    @Test
    public void pullingPastTheHeaderRefreshesAndShowsItsStates() {
        PullRefreshListView list = listOf(3);
        HeaderView header = list.getHeadView();
        assertEquals("下拉刷新", text(header, ResourceIds.ViewIds.xlistview_header_hint_textview));

        // A 400-pixel pull in five steps takes the header far enough that the hint changes to 松开刷新
        // (release to refresh).
        drag(list, 100, 500);
        assertEquals("松开刷新", text(header, ResourceIds.ViewIds.xlistview_header_hint_textview));
        // Releasing switches the hint to 刷新中 (refreshing); the 500 ms idle then lets onRefresh run
        // exactly once.
        touch(list, MotionEvent.ACTION_UP, 500);
        assertEquals("刷新中", text(header, ResourceIds.ViewIds.xlistview_header_hint_textview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, calls[0]);
    }

    @Test
    public void aShortPullDoesNotRefresh() {
        PullRefreshListView list = listOf(3);
        // A 30-pixel pull, 6 pixels per step, is too short: on release there is no refresh and the
        // hint stays at 下拉刷新 (pull to refresh).
        drag(list, 100, 130);
        touch(list, MotionEvent.ACTION_UP, 130);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, calls[0]);
        assertEquals("下拉刷新", text(list.getHeadView(), ResourceIds.ViewIds.xlistview_header_hint_textview));
    }

    @Test
    public void loadMoreRunsUntilNoMoreIsMarked() {
        PullRefreshListView list = listOf(3);
        FooterView footer = list.getmFooterView();
        // Load-more is turned on before the footer hint is checked.
        list.setPullLoadEnable(true);
        assertEquals("上拉加载更多", text(footer, ResourceIds.ViewIds.xlistview_footer_hint_textview));

        footer.performClick();
        assertEquals(1, calls[1]);
        footer.performClick(); // a second tap while that page loads
        // The repeated tap does not call onLoadMore again; stopLoadMore then returns the footer to
        // its normal hint.
        assertEquals(1, calls[1]);
        list.stopLoadMore();
        assertEquals("上拉加载更多", text(footer, ResourceIds.ViewIds.xlistview_footer_hint_textview));

        // After markNoMore the footer shows 没有更多数据 (no more data), and loadMore no longer reaches
        // onLoadMore.
        list.markNoMore();
        assertEquals("没有更多数据", text(footer, ResourceIds.ViewIds.xlistview_footer_hint_textview));
        list.loadMore();
        assertEquals(1, calls[1]);

        // setNoMoreHint replaces the no-more text; the test checks only the text, not the other
        // two arguments.
        list.setNoMoreHint("到底了", null, true);
        assertEquals("到底了", text(footer, ResourceIds.ViewIds.xlistview_footer_hint_textview));
    }
}
