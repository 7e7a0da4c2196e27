/*
 * Drives SearchResultActivity under Robolectric against the test server, from a keyword search
 * with recommendations appended, through recommendation paging and a pull-to-refresh after a tap,
 * to the category and answer modes. Each test gets its Context from SearchSteps.openSearch() and
 * passes it to open. open builds the intent and starts the screen. ids waits until the unwrapped
 * list adapter holds enough rows and joins their item ids, and text reads a TextView's string.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.SearchSteps;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo.NineSalesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /** The results screen as its callers start it (small id, keyword, answer title as given). */
    private static SearchResultActivity open(Context app, String bigId, String bigName, String smallId, String name,
            String answer) {
        // The small-category name extra is always set. In keyword mode it becomes the shown
        // keyword, and in category mode it becomes the title.
        Intent intent = new Intent(app, SearchResultActivity.class).putExtra("extra_sort_small_name", name);
        // A null smallId selects keyword mode: all four category and answer extras are left out,
        // so bigId, bigName and answer are ignored then.
        if (smallId != null) {
            intent.putExtra("extra_sort_big_id", bigId).putExtra("extra_sort_big_name", bigName)
                    .putExtra("extra_sort_small_id", smallId).putExtra("extra_answer_title_name", answer);
        }
        // setup() takes the activity through create, start and resume before returning. Results
        // arrive later and are waited for in ids.
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /** The listed item ids once there are at least n. */
    private static String ids(SearchResultActivity a, int n) {
        PullRefreshListView list = a.findViewById(R.id.sortdetail_sale_content);
        // The list's adapter is a HeaderViewListAdapter because the list has header and footer
        // views. Unwrapping it makes index 0 the first goods row.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for at least n rows. The returned string covers every row present, which may be
        // more than n.
        TestServer.waitFor(() -> adapter.getCount() >= n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row, recommendation or not, is cast to NineSalesInfo. For example, three rows
            // give "100121,100122,900206".
            b.append(i == 0 ? "" : ",").append(((NineSalesInfo) adapter.getItem(i)).getItem_id());
        }
        return b.toString();
    }

    private static String text(SearchResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** R3: a keyword with few goods lists them, then Taobao recommendations under "您可能喜欢". */
    @Test
    public void keywordResultsWithRecommendations() {
        SearchResultActivity results = open(SearchSteps.openSearch(), null, null, null, "耳机", null);
        // The first two ids are the keyword's own goods and 900206 starts the recommendations, so
        // these follow the hits rather than being mixed in.
        String ids = ids(results, 12);
        assertTrue(ids, ids.startsWith("100121,100122,900206,"));
        assertEquals(View.VISIBLE, results.findViewById(R.id.sortdetail_sale_prompt_layout).getVisibility());
        assertEquals("您可能喜欢", text(results, R.id.sortdetail_sale_prompt1));
        assertEquals("耳机", text(results, R.id.sortdetail_keyword));
        // Runs pending main-looper work so layout has happened before the visible rectangles are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        Rect noData = new Rect(), list = new Rect(); // the "no such goods" prompt stands above the rows, not across them
        assertTrue(results.findViewById(R.id.sortdetail_sale_nodata).getGlobalVisibleRect(noData)
                && results.findViewById(R.id.sortdetail_sale_content).getGlobalVisibleRect(list));
        // Rect.intersects counts rectangles that only share an edge as apart, so the prompt may
        // sit directly on top of the list.
        assertFalse(Rect.intersects(noData, list));
    }

    /** Paging: the next load-more after recommendation page 1 shows page 2, then no more. */
    @Test
    public void recommendationPaging() {
        SearchResultActivity results = open(SearchSteps.openSearch(), null, null, null, "耳机", null);
        ids(results, 12);
        PullRefreshListView list = results.findViewById(R.id.sortdetail_sale_content);
        list.loadMore();
        // ids waits for at least 13 rows but the count must be exactly 14: page 2 adds two rows to
        // the first 12.
        assertEquals(14, ids(results, 13).split(",").length);
        list.loadMore();
        // The second loadMore has to finish, shown by the loading layout going away. The count
        // check after it proves that no third page was added.
        TestServer.waitFor(() -> results.findViewById(R.id.sortdetail_loading_layout).getVisibility() == View.GONE);
        assertEquals(14, ids(results, 14).split(",").length);
    }

    /** A bound user taps the last recommendation, then pulls to refresh to a shorter list before it is marked seen. */
    @Test
    public void tapThenRefreshToFewerRows() throws Exception {
        Context app = SearchSteps.openSearch();
        // Logs in before the screen opens, so the screen starts with a bound user.
        Users.login();
        SearchResultActivity results = open(app, null, null, null, "耳机", null);
        ids(results, 12);
        PullRefreshListView list = results.findViewById(R.id.sortdetail_sale_content);
        list.loadMore();
        ids(results, 14);
        // Header views come first in list positions, so header count plus 13 is the 14th and last
        // goods row. The clicked view is passed as null.
        list.performItemClick(null, list.getHeaderViewsCount() + 13, 0);
        // Every event of the gesture shares one down time, t.
        long t = SystemClock.uptimeMillis();
        for (int y = 100; y <= 700; y += 100) { // the pull gesture
            // y = 100 gives ACTION_DOWN, 200 to 600 give ACTION_MOVE and 700 gives ACTION_UP: a
            // 600 px downward drag at x = 100.
            list.onTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN : y < 700 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
            // Advances the paused main looper 20 ms between events, so work posted during the drag
            // runs before the next event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The refresh replaces the 14 rows with page 1's 12. Waiting for exactly 12 shows the list
        // shrank rather than grew.
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 12);
        // Runs 2 s of looper time, so work delayed by the earlier tap on position 13 runs only
        // after the list has shrunk to 12 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, ids(results, 12).split(",").length);
    }

    /** Category and answer-keyword modes: their titles and goods, no recommendations. */
    @Test
    public void categoryAndAnswerModes() {
        Context app = SearchSteps.openSearch();
        // Small id 70000 under big id 20000 shows the small name as the title and lists five goods
        // without the recommendation prompt.
        SearchResultActivity category = open(app, "20000", "8元专区", "70000", "美食", null);
        assertEquals("美食", text(category, R.id.sortdetail_title));
        assertEquals("100112,100113,100114,100115,100125", ids(category, 5));
        assertEquals(View.GONE, category.findViewById(R.id.sortdetail_sale_prompt_layout).getVisibility());

        // With small id 200000 the title joins "全部" and the big name: "全部" + "8元专区".
        SearchResultActivity all = open(app, "20000", "8元专区", "200000", "全部", null);
        assertEquals("全部8元专区", text(all, R.id.sortdetail_title));

        // Small id "-1" with an answer title shows the answer text as the title, not the small
        // name.
        SearchResultActivity answer = open(app, null, null, "-1", "零食", "坚果大礼包");
        assertEquals("坚果大礼包", text(answer, R.id.sortdetail_title));
        assertEquals("100112,100113,100114,100125", ids(answer, 4));
    }
}
