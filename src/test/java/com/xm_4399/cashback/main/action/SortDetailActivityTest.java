/*
 * Drives SortDetailActivity under Robolectric against the test server by tapping the sort-tab
 * GridView, the filter and category popups, and list footers, then reading each sort page's goods
 * back. page finds a page's list by where the pager laid it out, and goods unwraps that list's
 * adapter into item objects. open starts the screen for a big category and waits for the default
 * page's first goods. Toasts are read after idling the main looper. One test swaps the stub
 * server's "goods" data through reflection and puts it back in a finally block.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** G5 rules: SortDetailActivity's sort tabs, category popup, shop / price filter and `goods_list` paging. */
@RunWith(RobolectricTestRunner.class)
public class SortDetailActivityTest {

    /** The list of sort page i (the pager lays page i out at i widths). */
    static PullRefreshListView page(SortDetailActivity a, int i) {
        // Idles first so pending adapter changes and layout are applied; the children only have
        // their final positions after layout.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = a.findViewById(R.id.sort_detail_viewpager);
        // Children are not matched by index. Page i is the child whose left edge is i times the
        // pager width: at 1080 px wide, page 2 starts at 2160.
        for (int c = 0; c < pager.getChildCount(); c++) {
            View v = pager.getChildAt(c);
            if (v.getLeft() == i * pager.getWidth()) return v.findViewById(R.id.home_sale_content);
        }
        // Thrown when no child sits at that offset, meaning the page was not created or not laid
        // out.
        throw new AssertionError("page " + i + " not laid out");
    }

    public static List<ListNineSalesInfo.NineSalesInfo> goods(SortDetailActivity a, int i) {
        List<ListNineSalesInfo.NineSalesInfo> out = new ArrayList<>();
        ListAdapter ad = page(a, i).getAdapter();
        // Unwraps only when the adapter is header-wrapped, so the items read start at the first
        // goods row.
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        // A null adapter ends the loop at once and gives an empty list. In that case open's wait
        // keeps polling.
        for (int k = 0; ad != null && k < ad.getCount(); k++) out.add((ListNineSalesInfo.NineSalesInfo) ad.getItem(k));
        return out;
    }

    private static double price(ListNineSalesInfo.NineSalesInfo g) {
        // Prices are strings such as "4.90". A non-numeric price throws NumberFormatException and
        // fails the test.
        return Double.parseDouble(g.getItem_price());
    }

    private static SortDetailActivity open(String bigId, String bigName) {
        // Starts the server before the activity is built, since the screen requests goods during
        // setup.
        TestServer.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SortDetailActivity.class);
        i.putExtra("extra_sort_big_id", bigId);
        i.putExtra("extra_sort_big_name", bigName);
        SortDetailActivity a = Robolectric.buildActivity(SortDetailActivity.class, i).setup().get();
        // Returns only once page 0, the default sort, shows at least one item.
        TestServer.waitFor(() -> !goods(a, 0).isEmpty());
        return a;
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Toasts are posted to the main looper, so it is idled first. The text is null when no
        // toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** 价格 sorts up, then down on a second tap; 销量 by sales; the default page pages to an empty page and stops. */
    @Test
    public void sortTabsAndPagingEnd() {
        SortDetailActivity a = open("10000", "活动专区");
        GridView tabs = a.findViewById(R.id.sort_detail_sequence);
        // Tab position 2 is 价格. Its results land on pager page 2, found by page(a, 2).
        tabs.performItemClick(null, 2, 0);
        TestServer.waitFor(() -> goods(a, 2).size() == 10);
        // The first of the ten is no dearer than the tenth and is the cheapest, "4.90".
        assertTrue(price(goods(a, 2).get(0)) <= price(goods(a, 2).get(9)));
        assertEquals("4.90", goods(a, 2).get(0).getItem_price());
        // A second tap on the same tab flips to descending, and "88.00" comes first.
        tabs.performItemClick(null, 2, 0);
        TestServer.waitFor(() -> "88.00".equals(goods(a, 2).get(0).getItem_price()));
        // Tab 1 fills page 1. Want-buy counts are compared as integers: the first is at least the
        // second.
        tabs.performItemClick(null, 1, 0);
        TestServer.waitFor(() -> goods(a, 1).size() == 10);
        assertTrue(Integer.parseInt(goods(a, 1).get(0).getWant_buy()) >= Integer.parseInt(goods(a, 1).get(1).getWant_buy()));
        PullRefreshListView list = page(a, 0);
        // Each footer click loads the next page. Counts go 10 → 20 → 26, so the last page holds 6.
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goods(a, 0).size() == 20);
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> goods(a, 0).size() == 26);
        // A third click gets an empty page: the footer hint changes and the count stays at 26.
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> "没有更多商品了".equals(((TextView) list.getmFooterView().findViewById(R.id.xlistview_footer_hint_textview)).getText().toString()));
        assertEquals(26, goods(a, 0).size());
    }

    /** The custom price must be whole numbers with low not above high; a confirmed shop / price filter reloads the pages. */
    @Test
    public void filterChecksPricesAndFiltersGoods() {
        SortDetailActivity a = open("10000", "活动专区");
        a.findViewById(R.id.sort_detail_filter).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop.getContentView();
        EditText low = v.findViewById(R.id.sortdetail_filter_low), high = v.findViewById(R.id.sortdetail_filter_higt);
        long t = SystemClock.uptimeMillis();
        // A touch-down on the empty low-price field comes before the first confirm.
        low.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.findViewById(R.id.sortdetail_filter_confirm).performClick();
        // Both fields are empty, which is refused with a prompt to enter a range.
        assertEquals("请输入筛选的价格范围哦", toast());
        low.setText("1a");
        v.findViewById(R.id.sortdetail_filter_confirm).performClick();
        // "1a" is not a whole number.
        assertEquals("请输入整数", toast());
        low.setText("20");
        high.setText("10");
        v.findViewById(R.id.sortdetail_filter_confirm).performClick();
        // A low of 20 above a high of 10 is refused. Every refusal leaves the popup open.
        assertEquals("最低价不能高于最高价哦", toast());
        assertTrue(pop.isShowing());
        // Selecting this shop button then confirming 10 to 50 closes the popup. Every reloaded
        // item then has mall id "2" and a price from 10 to 50 inclusive.
        v.findViewById(R.id.sortdetail_filter_rbtn_tmail).performClick();
        low.setText("10");
        high.setText("50");
        v.findViewById(R.id.sortdetail_filter_confirm).performClick();
        assertFalse(pop.isShowing());
        // The filtered page must be non-empty and shorter than the unfiltered first page of 10.
        TestServer.waitFor(() -> !goods(a, 0).isEmpty() && goods(a, 0).size() < 10);
        for (ListNineSalesInfo.NineSalesInfo g : goods(a, 0)) {
            assertEquals("2", g.getMall_id());
            assertTrue(price(g) >= 10 && price(g) <= 50);
        }
    }

    /** The category popup lists `goods_small_category`; a pick reloads with that category. 20000 presets 0-8 元. */
    @Test
    public void categoryPopupAndPresetPrice() {
        SortDetailActivity a = open("10000", "活动专区");
        // Taps again on each poll until a popup exists, so the test does not depend on when the
        // category list has loaded.
        TestServer.waitFor(() -> { a.findViewById(R.id.sort_detail_all).performClick(); return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null; });
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sortdetail_all_list);
        // Seven categories are listed.
        assertEquals(7, grid.getCount());
        grid.performItemClick(null, 2, 0); // 男装
        assertEquals("男装", ((TextView) a.findViewById(R.id.sort_detail_all)).getText().toString());
        // Three goods come back, all named "衬衫 …" or "休闲裤 …", with a space after the category
        // word.
        TestServer.waitFor(() -> goods(a, 0).size() == 3);
        for (ListNineSalesInfo.NineSalesInfo g : goods(a, 0)) assertTrue(g.getItem_name(), g.getItem_name().matches("(衬衫|休闲裤) .*"));
        // Big id 20000 presets 0 to 8 元: all four goods cost at most 8.
        SortDetailActivity nine = open("20000", "8元专区");
        for (ListNineSalesInfo.NineSalesInfo g : goods(nine, 0)) assertTrue(price(g) <= 8);
        assertEquals(4, goods(nine, 0).size());
    }

    /** Rows of sort page i's list adapter (items, or pairs of items in the two-a-row grid). */
    private static int rows(SortDetailActivity a, int i) {
        // Counts adapter rows, not goods. In the two-a-row grid, 10 goods make 5 rows.
        return ((HeaderViewListAdapter) page(a, i).getAdapter()).getWrappedAdapter().getCount();
    }

    /** A second tap on 价格 reloads that page; when its first page comes back empty, the grid empties (#30.11). */
    @Test
    public void emptyReloadEmptiesTheGrid() throws Exception {
        // Sets the sale style to false. Under it the price page below shows 5 rows, two goods a
        // row.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setSaleShowStyle(false);
        // Reads the stub Api's private JSON, whose "goods" array the server answers from, so the
        // test can empty it.
        java.lang.reflect.Field field = stubserver.Api.class.getDeclaredField("data");
        field.setAccessible(true);
        com.google.gson.JsonObject data = (com.google.gson.JsonObject) field.get(TestServer.start().api());
        // Keeps the original goods array to restore later.
        com.google.gson.JsonElement all = data.get("goods");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SortDetailActivity.class);
        i.putExtra("extra_sort_big_id", "10000");
        // Built without a big-name extra and without waiting for goods, unlike open.
        SortDetailActivity a = Robolectric.buildActivity(SortDetailActivity.class, i).setup().get();
        GridView tabs = a.findViewById(R.id.sort_detail_sequence);
        tabs.performItemClick(null, 2, 0);
        // 5 rows means the 10 price-sorted goods are in, two a row.
        TestServer.waitFor(() -> rows(a, 2) == 5);
        data.add("goods", new com.google.gson.JsonArray()); // the server has no goods just now
        try {
            // The second tap on 价格 reloads page 2 while the server has no goods.
            tabs.performItemClick(null, 2, 0);
            // The no-data view belongs to the list's parent, not the list, so it is looked up
            // there.
            TestServer.waitFor(() -> ((View) page(a, 2).getParent()).findViewById(R.id.home_sale_nodata).getVisibility() == View.VISIBLE);
            // The old rows must be gone, not left in place behind the no-data view.
            assertEquals(0, rows(a, 2));
        } finally {
            // Restores the goods even when the test fails, so later tests see the full data.
            data.add("goods", all);
        }
    }

    /** A bound user's tapped item is the one marked visited 2 s later, also when the page was reloaded in between (#30.32). */
    @Test
    public void tappedItemIsMarkedAfterAReload() throws Exception {
        Users.login();
        SortDetailActivity a = open("10000", "活动专区");
        GridView tabs = a.findViewById(R.id.sort_detail_sequence);
        tabs.performItemClick(null, 2, 0);
        TestServer.waitFor(() -> goods(a, 2).size() == 10);
        // Keeps the item object itself, so it can be checked after the list reloads.
        ListNineSalesInfo.NineSalesInfo tapped = goods(a, 2).get(5);
        // Adds the header count so that list position points at goods index 5.
        page(a, 2).performItemClick(null, 5 + page(a, 2).getHeaderViewsCount(), 0);
        tabs.performItemClick(null, 2, 0); // 价格 again: the page reloads, dearest first
        // Polls up to 500 × 20 ms, 10 s of real time, for "88.00" to come first. The looper clock
        // does not move during this, so the tap's 2 s has not begun to run down.
        for (int k = 0; k < 500 && !"88.00".equals(goods(a, 2).get(0).getItem_price()); k++) Thread.sleep(20); // clock stands
        // Only now are the 2 s of looper time run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The tapped object is marked "1" while the item now at index 5 stays "0": the mark
        // follows the item that was tapped, not its position.
        assertEquals("1", tapped.getAccessed());
        assertEquals("0", goods(a, 2).get(5).getAccessed());
    }
}
