/*
 * Robolectric tests cover the search results screen, which shows its own results and Taobao
 * results in separate pull-to-refresh lists. The lists are found by walking the view tree: lists
 * keys each one by its comma-joined item ids, and waitList polls until some key passes a
 * predicate. Tests then assert whole id orders after sorting, filtering and clicking. SearchSteps
 * builds the search intent. The novice tests first bind a fresh Taobao user and move
 * NoviceTaskActivity to step 2 before searching a long title.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SearchSteps;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo.NineSalesInfo;
import com.xm_4399.cashback.main.entity.NoviceTaskStepInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityNewTest {

    private static SearchResultActivityNew open(String keyword) {
        Intent intent = SearchSteps.search(SearchSteps.openSearch(), keyword);
        return Robolectric.buildActivity(SearchResultActivityNew.class, intent).setup().get();
    }

    /** Every result list on screen, keyed by its item ids ("100101,100102"). */
    private static Map<String, PullRefreshListView> lists(View v, Map<String, PullRefreshListView> out) {
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is read to leave
        // header rows out of the ids.
        if (v instanceof PullRefreshListView) {
            ListAdapter a = ((HeaderViewListAdapter) ((PullRefreshListView) v).getAdapter()).getWrappedAdapter();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < a.getCount(); i++) {
                ids.append(i == 0 ? "" : ",").append(((NineSalesInfo) a.getItem(i)).getItem_id());
            }
            // Two lists with the same ids share a key, and the later one in tree order replaces
            // the earlier.
            out.put(ids.toString(), (PullRefreshListView) v);
        } else if (v instanceof ViewGroup) {
            // Recurses into every child; views that are neither a result list nor a group are
            // skipped.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Waits for a list whose item ids match; the ids. */
    private static String waitList(Activity a, Predicate<String> match) {
        // A one-element array lets the lambda hand out its match; when several keys match, the
        // last in tree order wins.
        String[] found = new String[1];
        try {
            TestServer.waitFor(() -> {
                for (String ids : lists(a.getWindow().getDecorView(), new LinkedHashMap<>()).keySet()) {
                    if (match.test(ids)) found[0] = ids;
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On timeout the error lists the keys on screen, showing which orders appeared
            // instead.
            throw new AssertionError("lists seen: " + lists(a.getWindow().getDecorView(), new LinkedHashMap<>()).keySet());
        }
        return found[0];
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as the id argument, and the clicked child view is looked up by the
        // same index.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** R2: own results over goods_list with sort tabs, Taobao results over atbItemsGet, item click. */
    @Test
    public void ownAndTaobaoResults() {
        SearchResultActivityNew results = open("连衣裙");
        // The default order of the screen's own results.
        waitList(results, "100101,100102,100103,100126"::equals);
        // Only the Taobao list's first two ids and its size of ten are checked, not the full
        // order.
        String taobao = waitList(results, ids -> ids.startsWith("9002"));
        assertTrue(taobao, taobao.startsWith("900201,900202,"));
        assertEquals(10, taobao.split(",").length);

        GridView sorts = results.findViewById(R.id.search_result_sequence_grid);
        // Sort cell 2 sorts ascending on the first click; a second click must give exactly the
        // reverse order.
        tap(sorts, 2);
        waitList(results, "100103,100126,100101,100102"::equals);
        tap(sorts, 2);
        String desc = waitList(results, "100102,100101,100126,100103"::equals);

        PullRefreshListView list = lists(results.getWindow().getDecorView(), new LinkedHashMap<>()).get(desc);
        // The row index counts headers, so headers plus 2 is the third item of the descending
        // list, 100126, which the server must then record as clicked by this device.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        TestServer.waitFor(() -> TestServer.start().api().userByDevice(MainActivity.deviceId) != null
                && TestServer.start().api().userByDevice(MainActivity.deviceId).clicked.contains("100126"));

        // Cell 1 of the top grid switches the ViewPager to page 1.
        tap((GridView) results.findViewById(R.id.search_result_new_grid), 1);
        assertEquals(1, ((android.support.v4.view.ViewPager) results.findViewById(R.id.search_result_new_viewpager)).getCurrentItem());
    }

    /** Filter popup: low above high and an empty range are refused; mall and range reach both lists. */
    @Test
    public void filterPriceChecksAndRange() {
        SearchResultActivityNew results = open("连衣裙");
        waitList(results, ids -> ids.startsWith("9002"));
        results.findViewById(R.id.search_result_new_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        EditText low = content.findViewById(R.id.search_result_filter_low);
        EditText high = content.findViewById(R.id.search_result_filter_higt);
        low.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        low.setText("80");
        high.setText("10");
        // A low of 80 over a high of 10 is refused with the low-above-high toast.
        content.findViewById(R.id.search_result_filter_confirm).performClick();
        assertEquals("最低价不能高于最高价哦", ShadowToast.getTextOfLatestToast());
        low.setText("");
        high.setText("");
        content.findViewById(R.id.search_result_filter_confirm).performClick();
        assertEquals("请输入筛选的价格范围哦", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the popup.
        assertTrue(popup.isShowing());

        ((RadioButton) ((ViewGroup) content.findViewById(R.id.search_result_filter_radiogroup)).getChildAt(1)).setChecked(true);
        // With the second radio option and a range of 10 to 80, confirm closes the popup and both
        // lists reload filtered.
        low.setText("10");
        high.setText("80");
        content.findViewById(R.id.search_result_filter_confirm).performClick();
        assertFalse(popup.isShowing());
        // The filtered own results keep two ids and the filtered Taobao results four.
        waitList(results, "100101,100126"::equals);
        waitList(results, "900201,900204,900209,900210"::equals);
    }

    /** A bound user taps a price-sorted row and re-sorts at once: the goods now in its place is not marked seen. */
    @Test
    public void reSortAfterTapMarksOnlyTheTappedGoods() throws Exception {
        Users.login();
        ActivityController<SearchResultActivityNew> screen = Robolectric.buildActivity(SearchResultActivityNew.class,
                SearchSteps.search(SearchSteps.openSearch(), "连衣裙")).setup();
        SearchResultActivityNew results = screen.get();
        waitList(results, "100101,100102,100103,100126"::equals);
        GridView sorts = results.findViewById(R.id.search_result_sequence_grid);
        tap(sorts, 2);
        String asc = waitList(results, "100103,100126,100101,100102"::equals);
        PullRefreshListView list = lists(results.getWindow().getDecorView(), new LinkedHashMap<>()).get(asc);
        // Taps the first item after the headers, 100103, then re-sorts before any delayed work
        // from the tap has run.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        tap(sorts, 2);
        waitList(results, "100102,100101,100126,100103"::equals);
        // Two seconds of main looper time let work from the tap finish before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After re-sorting, position 0 holds 100102, which must not carry accessed "1"; that mark
        // belongs to the tapped 100103.
        NineSalesInfo first = (NineSalesInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("100102", first.getItem_id());
        assertFalse("1".equals(first.getAccessed()));
        screen.pause().stop().destroy(); // the next screen starts on the default sort again
    }

    /** A Taobao user at novice step 2 (search a title), as NoviceTaskActivity leaves them. */
    private static UserPrefs noviceAtSearchStep() {
        SearchSteps.freshDevice();
        // An open id made from System.nanoTime keeps the bound user apart from any earlier test's
        // user.
        AlibcLogin.localOpenId = "open" + System.nanoTime();
        Activity login = Robolectric.buildActivity(TaoAuthorizeActivity.class).setup().get();
        login.findViewById(R.id.taoauth_bind_btn).performClick();
        // The login screen finishes once the bind has gone through.
        TestServer.waitFor(login::isFinishing);
        NoviceTaskActivity task = Robolectric.buildActivity(NoviceTaskActivity.class).setup().get();
        View next = task.findViewById(R.id.novice_btn);
        TestServer.waitFor(() -> next.getVisibility() == View.VISIBLE);
        // These two clicks match the first two in NoviceTaskActivityTest: start the task, then
        // open Taobao.
        next.performClick();
        next.performClick();
        return UserPrefs.getInstance(task);
    }

    private static int step(UserPrefs prefs) {
        List<?> rows = ((CBApplication) RuntimeEnvironment.getApplication()).getDataCache().query(NoviceTaskStepInfo.class, true,
                "userId = " + prefs.getBindUserId(), "", "", "", "");
        // There is no -1 fallback here; with no stored row, get(0) throws.
        return ((NoviceTaskStepInfo) rows.get(0)).getStep();
    }

    /** R2 novice task: a Taobao user at step 2 searches a 25-character title -> new_hand_task, step 3. */
    @Test
    public void noviceSearchTaskCompletes() {
        UserPrefs prefs = noviceAtSearchStep();
        open("夏季新款雪纺碎花长裙韩版修身显瘦中长款纯棉宽松短袖");
        // Searching this title reports the task; the test waits for the server's noviceDone flag,
        // then the dialog, then checks the stored step.
        TestServer.waitFor(() -> TestServer.start().api().userByToken(prefs.getBindUserToken()).noviceDone);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(3, step(prefs));
    }

    /** The screen closed just after the task is reported shows no dialog a second later. */
    @Test
    public void noviceDialogSkipsAClosedScreen() {
        UserPrefs prefs = noviceAtSearchStep();
        SearchResultActivityNew results = open("夏季新款雪纺碎花长裙韩版修身显瘦中长款纯棉宽松短袖");
        // Waits only for the stored step, then closes the screen before the dialog's delay runs
        // out.
        TestServer.waitFor(() -> step(prefs) == 3);
        results.finish();
        // Two seconds covers the dialog's delay, and a finished screen must not show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
