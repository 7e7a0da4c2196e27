/*
 * Robolectric checks of MainActivity's Reward tab, a SmoothListView whose headers hold totals, a
 * banner pager, a news ticker and three filter tabs. rewardTab builds MainActivity, opens the tab
 * and runs the main looper; close destroys it, since MainActivity keeps its tab fragments in a
 * static list until onDestroy. Rows and items are read past the list's headers, and inRow builds
 * header or row views through the adapter so their texts can be read. openRow taps a packet's open
 * button and dismisses the dialog that follows. The last two tests build a BannerPagerAdapter and
 * a RewardListAdapter directly, without MainActivity.
 */
package com.xm_4399.cashback.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.LoginForTest;
import com.xm_4399.cashback.reward.adapter.BannerPagerAdapter;
import com.xm_4399.cashback.reward.entity.RewardEntity.RewardInfo;
import com.xm_4399.cashback.reward.view.SmoothListView.SmoothListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** W2: MainActivity's Reward tab, native list (RewardFragment2). */
@RunWith(RobolectricTestRunner.class)
public class RewardFragment2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so close() can destroy the activity that rewardTab or a test created.
     */
    private ActivityController<MainActivity> c;

    @After
    public void close() {
        if (c != null) c.pause().stop().destroy(); // MainActivity keeps its tab fragments in a static list until onDestroy
    }

    private String token() {
        return UserPrefs.getInstance(app).getBindUserToken();
    }

    private SmoothListView rewardTab() {
        // The flag is set before the activity is built, so its setup and the tab click both see
        // it.
        UserPrefs.getInstance(app).setUserHbOpen("1");
        c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tab_rb_reward).performClick();
        // Opening a tab posts work to the main looper, so the looper is run before the list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (SmoothListView) c.get().findViewById(R.id.listView);
    }

    private static int rows(ListView l) {
        // Before the list has an adapter this returns -1, so a wait for 0 rows cannot pass before
        // anything has loaded.
        return l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    private static RewardInfo item(ListView l, int i) {
        return (RewardInfo) l.getItemAtPosition(l.getHeaderViewsCount() + i);
    }

    /** A view in the list's headers or in row i (i >= 0), as the list would show it. */
    private static View inRow(ListView l, int i, int id) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
        // A row view is built fresh from the adapter with no convertView and returned even if it
        // lacks the id; then findViewById returns null.
        if (i >= 0) return a.getView(l.getHeaderViewsCount() + i, null, l).findViewById(id);
        // For i < 0, each header is built in turn and the first one holding the id wins; the
        // result is null if none holds it.
        for (int h = 0; h < l.getHeaderViewsCount(); h++) {
            View v = a.getView(h, null, l).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private String filterTab(int i) {
        // The filter bar inside fv_top_filter has three tabs: 0 claimable, 1 pending and 2 all, as
        // the expected labels show.
        int[] ids = {R.id.filter_view_tab_0, R.id.filter_view_tab_1, R.id.filter_view_tab_2};
        return ((TextView) c.get().findViewById(R.id.fv_top_filter).findViewById(ids[i])).getText().toString();
    }

    private void selectTab(int i) {
        int[] ids = {R.id.filter_view_tab_0, R.id.filter_view_tab_1, R.id.filter_view_tab_2};
        c.get().findViewById(R.id.fv_top_filter).findViewById(ids[i]).performClick();
    }

    /** Taps the row's open button and closes the dialog it brings; the dialog's message. */
    private static String openRow(ListView l, int i) {
        inRow(l, i, R.id.tv_open).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null); // not the splash's update dialog
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
        // The single confirm button closes the dialog, and idling lets the list and counters take
        // in the change.
        d.findViewById(R.id.dialog_btn_confirm_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return msg;
    }

    @Test
    public void rewardTabShowsHeadersAndTheServersTabAndOpeningAPacketUpdatesTheCounters() throws Exception {
        LoginForTest.login(app, "");
        // Opening a packet with one account gives the ticker a "领取了5集分宝红包" line; the second login
        // below makes a new account that is the one checked.
        LoginForTest.openNewUserPacket(app); // someone opens one: the ticker has news
        LoginForTest.login(app, "");
        SmoothListView list = rewardTab();
        TestServer.waitFor(() -> rows(list) == 1);
        assertEquals("新用户红包", item(list, 0).getSource());
        assertEquals("可领取(1)", filterTab(0));
        assertEquals("待生效(1)", filterTab(1));
        // The total is read from the header before any packet is opened; it goes from 0 to 5 after
        // the open.
        assertEquals("0", ((TextView) inRow(list, -1, R.id.reward_total_jifenbao)).getText().toString());
        assertEquals(1, ((android.support.v4.view.ViewPager) inRow(list, -1, R.id.header_ad_pager)).getAdapter().getCount());
        ListView ticker = (ListView) inRow(list, -1, R.id.reward_notice_list);
        assertTrue(((String) ticker.getAdapter().getItem(0)).endsWith("领取了5集分宝红包"));

        assertEquals("恭喜你，5枚集分宝到小8账号啦！", openRow(list, 0));
        assertEquals("可领取(0)", filterTab(0));
        assertEquals("5", ((TextView) inRow(list, -1, R.id.reward_total_jifenbao)).getText().toString());
        // The opened packet leaves the claimable tab, so the list holds no data rows.
        assertEquals(0, rows(list));
    }

    @Test
    public void eachTabKeepsItsListAndAnOpenMarksTheSamePacketInTheAllTab() throws Exception {
        LoginForTest.login(app, "");
        SmoothListView list = rewardTab();
        TestServer.waitFor(() -> rows(list) == 1);
        selectTab(2);
        // The all tab holds both packets: the pending first-order one and the claimable new-user
        // one.
        TestServer.waitFor(() -> rows(list) == 2); // all: pending and claimable
        selectTab(1);
        TestServer.waitFor(() -> rows(list) == 1);
        assertEquals("首单返利红包", item(list, 0).getSource());
        selectTab(0);
        // Returning to a tab already loaded shows its cached rows at once, so the count is read
        // with no wait.
        assertEquals(1, rows(list)); // from the tab's cache, no request
        String id = item(list, 0).getId();

        openRow(list, 0);
        assertEquals(0, rows(list));
        selectTab(2);
        assertEquals(2, rows(list));
        // The order of the all tab's rows is not checked; the opened packet is found by the id
        // noted before the open.
        RewardInfo opened = item(list, 1).getId().equals(id) ? item(list, 1) : item(list, 0);
        // In the all tab the opened packet stays, with status "3" and a text saying it gave 5
        // jifenbao.
        assertEquals("3", opened.getStatus());
        assertEquals("已打开，获得5枚集分宝", opened.getJifenbao());
    }

    @Test
    public void loadMoreFetchesTheTabsNextPage() throws Exception {
        LoginForTest.login(app, "");
        // order_info with ten order ids adds ten pending packets for this token, so the pending
        // tab has 11 and its first page fills at 10.
        LoginForTest.post(app, "order_info", "token", token(), "ids", "o1,o2,o3,o4,o5,o6,o7,o8,o9,o10"); // 10 more pending packets
        SmoothListView list = rewardTab();
        TestServer.waitFor(() -> rows(list) == 1);
        selectTab(1);
        TestServer.waitFor(() -> rows(list) == 10);
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> rows(list) == 11);
        // The eleventh pending row, which comes from the next page, is the account's original
        // first-order packet.
        assertEquals("首单返利红包", item(list, 10).getSource());
    }

    /** A page that arrives after the user moved on to another tab stays out of that tab's list. */
    @Test
    public void aPageLandingAfterATabSwitchIsNotShownInTheNewTab() throws Exception {
        LoginForTest.login(app, "");
        LoginForTest.post(app, "order_info", "token", token(), "ids", "o1,o2,o3,o4,o5,o6,o7,o8,o9,o10");
        SmoothListView list = rewardTab();
        TestServer.waitFor(() -> rows(list) == 1);
        TextView note = (TextView) inRow(list, -1, R.id.filter_view_no_data);
        // Each page's answer leaves this string in the no-data note, so waiting for it shows that
        // an answer has landed.
        String answered = app.getString(R.string.h6_filter_no_data); // what each page's answer leaves in the note
        selectTab(2);
        selectTab(0); // back before the all tab's first page arrives
        TestServer.waitFor(() -> note.getText().toString().equals(answered));
        // The all tab's late page is not added to the claimable tab, which still shows its one
        // row.
        assertEquals(1, rows(list));
        selectTab(1);
        TestServer.waitFor(() -> rows(list) == 10);
        // The footer click asks the pending tab for its next page; the tab is switched before that
        // page arrives.
        list.getmFooterView().performClick();
        selectTab(0); // back before the pending tab's next page arrives
        TestServer.waitFor(() -> note.getText().toString().equals(answered));
        assertEquals(1, rows(list));
        assertEquals("新用户红包", item(list, 0).getSource());
    }

    /** No banners give no page; with two, each page next to the shown one has its banner. */
    @Test
    public void bannerPagerWithNoneOrTwoImages() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        a.setContentView(pager);
        // An empty image list must build without throwing when the looper lays out the pager.
        pager.setAdapter(new BannerPagerAdapter(a, new java.util.ArrayList<ImageView>()));
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<ImageView> two = java.util.Arrays.asList(new ImageView(a), new ImageView(a));
        pager.setAdapter(new BannerPagerAdapter(a, two));
        // Moving to page 1 with no animation means pages 0, 1 and 2 are the ones around the shown
        // page.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int p = 0; p < Math.min(3, pager.getAdapter().getCount()); p++) { // the shown page and its neighbours
            boolean drawn = false;
            // A page p has a banner when some child view starts at p * width; a page with no such
            // child fails the assertion.
            for (int i = 0; i < pager.getChildCount(); i++) drawn |= pager.getChildAt(i).getLeft() == p * pager.getWidth();
            assertTrue("page " + p + " has no banner", drawn);
        }
    }

    @Test
    public void loggedOutUserIsAskedToLogInThenReturnedToTheLastTab() throws Exception {
        LoginForTest.login(app, "");
        // Clearing the token after login leaves the app logged out for the Reward tab.
        UserPrefs.getInstance(app).setBindUserToken(""); // logged out: id "0" and no token
        UserPrefs.getInstance(app).setUserHbOpen("1");
        c = Robolectric.buildActivity(MainActivity.class).setup();
        // The sort tab is chosen first so that it is the tab to return to when login is dismissed.
        c.get().findViewById(R.id.tab_rb_sort).performClick();
        c.get().findViewById(R.id.tab_rb_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult auth = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(com.xm_4399.cashback.mine.login.TaoAuthorizeActivity.class.getName(), auth.intent.getComponent().getClassName());
        // The login page is started for a result with callback type 5 in its extras.
        assertEquals(5, auth.intent.getIntExtra("extra_login_callback_type", 0));
        // Pausing and resuming with no login result stands for the user closing the login page;
        // the checked tab goes back to sort.
        c.pause().resume(); // closed without logging in
        assertEquals(R.id.tab_rb_sort, ((android.widget.RadioGroup) c.get().findViewById(R.id.tab_rb_sort).getParent()).getCheckedRadioButtonId());
    }

    @Test
    public void aReusedRowDoesNotKeepThePreviousMemo() {
        // Row 0 has a memo and row 1 an empty one, so reusing row 0's view for row 1 shows whether
        // the old text is left behind.
        java.util.List<RewardInfo> items = com.fenlatec.devtool.json.GsonUtils.fromJson(com.xm_4399.cashback.reward.entity.RewardEntity.class,
                "{\"result\":{\"data\":[{\"id\":\"1\",\"source\":\"a\",\"memo\":\"登录即送\",\"status\":\"1\"},{\"id\":\"2\",\"source\":\"b\",\"memo\":\"\",\"status\":\"2\"}]}}")
                .getResult().getData();
        com.xm_4399.cashback.reward.adapter.RewardListAdapter adapter = new com.xm_4399.cashback.reward.adapter.RewardListAdapter(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), items, null);
        View row = adapter.getView(0, null, null);
        assertEquals("登录即送", ((TextView) row.findViewById(R.id.tv_memo)).getText().toString());
        // Row 0's view is passed back in as convertView, so the adapter must overwrite the memo
        // with the empty string.
        assertEquals("", ((TextView) adapter.getView(1, row, null).findViewById(R.id.tv_memo)).getText().toString());
    }
}
