/*
 * Drives CenterMsgActivity under Robolectric against TestServer, using accounts made through
 * LoginForTest, and checks the message list. It covers loading, the reset of the unread count,
 * copy on long press, routing by link, paging, the cached first page when offline, the retry view
 * and the expired-session path. Each test logs in a new account, builds the activity with open(),
 * then polls TestServer.waitFor until the list reaches a row count, because loading finishes
 * outside the test's own steps. rows() and row() leave out the list's header and footer views, so
 * message indexes here start at the first message.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.mine.entity.ListCenterMsgInfo.CenterMsgInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** M7: the message centre, as MineFragment's 消息 entry starts it. */
@RunWith(RobolectricTestRunner.class)
public class CenterMsgActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void online() {
        // Runs even when a test fails midway, so a test left with offline(true) cannot send the
        // next test's requests to the closed port.
        LoginForTest.offline(false);
    }

    private ActivityController<CenterMsgActivity> open() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the controller is returned.
        return Robolectric.buildActivity(CenterMsgActivity.class, new Intent(app, CenterMsgActivity.class)).setup();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.centermsg_listview);
    }

    private static int rows(Activity a) {
        ListView l = list(a);
        // Header and footer views are counted by getCount(), so they are taken off. For example,
        // three messages with one header and one footer give 5 minus 2, which is 3.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static View row(Activity a, int i) {
        ListView l = list(a);
        // Gives the list a fixed 480 by 4000 box and lays it out, so its visible rows exist as
        // child views before getChildAt reads them.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible position, so the adapter position
        // (headers plus i) is shifted by getFirstVisiblePosition. With one header and the list at
        // the top, message 0 is child 1.
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    @Test
    public void messagesShowAndTitleRoutesAndLongPressCopies() throws Exception {
        LoginForTest.login(app, "");
        // Sets the stored unread count to 3 so the later assertion can show that opening the page
        // sets it back to 0.
        UserPrefs.getInstance(app).setCenterMsgNum("3");
        CenterMsgActivity a = open().get();
        // A new account with no inviter is expected to hold three messages on TestServer, and the
        // wait ends once all three are listed.
        TestServer.waitFor(() -> rows(a) == 3);
        // getItemAtPosition counts header rows too, so the first message is at
        // getHeaderViewsCount().
        CenterMsgInfo first = (CenterMsgInfo) list(a).getItemAtPosition(list(a).getHeaderViewsCount());
        assertEquals("byby://activity/invite/", first.getLink());
        assertEquals("0", UserPrefs.getInstance(app).getCenterMsgNum());

        // A long press on the title shows that row's copy button. Clicking the button puts the
        // text on the clipboard and hides the button again (INVISIBLE, not GONE).
        row(a, 0).findViewById(R.id.centermsg_item_title).performLongClick();
        View copy = row(a, 0).findViewById(R.id.centermsg_item_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请好友得集分宝，邀请越多奖励越多", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Fetches the row again after the click, so the check reads the view the list holds now.
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.centermsg_item_copy).getVisibility());

        // A plain click on the title follows the message's link, and this first message leads to
        // ShareFriendActivity.
        row(a, 0).findViewById(R.id.centermsg_item_title).performClick();
        assertEquals(ShareFriendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        String uid = LoginForTest.login(app, "").getUser_id();
        String token = UserPrefs.getInstance(app).getBindUserToken();
        for (int i = 0; i < 9; i++) LoginForTest.login(app, uid); // each invitee login sends the inviter a message
        // Each invitee login above stored its own token in UserPrefs, so the inviter's token is
        // put back and the page loads the inviter's messages.
        UserPrefs.getInstance(app).setBindUserToken(token);
        CenterMsgActivity a = open().get();
        // Three messages of a new account plus nine from invitee logins make 12. The first page
        // shows 10, and the footer click loads the remaining 2.
        TestServer.waitFor(() -> rows(a) == 10);
        ((PullRefreshListView) list(a)).getmFooterView().performClick();
        TestServer.waitFor(() -> rows(a) == 12);
        // Index 11 past the headers is the twelfth and last message.
        CenterMsgInfo last = (CenterMsgInfo) list(a).getItemAtPosition(list(a).getHeaderViewsCount() + 11);
        assertEquals("欢迎使用返利助手，<red>每天摇一摇</red>领集分宝", last.getTitle());
    }

    @Test
    public void firstPageIsCachedAndShownOffline() throws Exception {
        LoginForTest.login(app, "");
        ActivityController<CenterMsgActivity> c = open();
        TestServer.waitFor(() -> rows(c.get()) == 3);
        // Destroys the first activity so the next open() builds a new one that has only the cached
        // page to show.
        c.pause().stop().destroy();

        // From here all app HTTP goes to a closed port, so the rows can only come from the first
        // page cached by the earlier load.
        LoginForTest.offline(true);
        CenterMsgActivity a = open().get();
        TestServer.waitFor(() -> rows(a) == 3);
        CenterMsgInfo first = (CenterMsgInfo) list(a).getItemAtPosition(list(a).getHeaderViewsCount());
        assertEquals("byby://activity/invite/", first.getLink());
        // With cached rows on screen, the network-failure view stays hidden although the fresh
        // load cannot reach the server.
        assertEquals(View.GONE, a.findViewById(R.id.centermsg_connect_net_failed).getVisibility());
    }

    @Test
    public void emptyCacheOfflineShowsRetryThatLoadsWhenBackOnline() throws Exception {
        LoginForTest.login(app, "");
        // Offline before any successful load, so no page is cached and the failure view must
        // appear.
        LoginForTest.offline(true);
        CenterMsgActivity a = open().get();
        View failed = a.findViewById(R.id.centermsg_connect_net_failed);
        TestServer.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // Back online before the reload tap, so the retry reaches TestServer and fills the list.
        LoginForTest.offline(false);
        failed.findViewById(R.id.connect_net_failed_reload).performClick();
        TestServer.waitFor(() -> rows(a) == 3);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void expiredSessionAsksForTaobaoLoginAndReloadsAfterIt() throws Exception {
        LoginForTest.login(app, "");
        String token = UserPrefs.getInstance(app).getBindUserToken();
        // A token TestServer does not accept, so the first load is refused as an expired session.
        UserPrefs.getInstance(app).setBindUserToken("expired");
        CenterMsgActivity a = open().get();
        // Polls with peek so the started intent stays queued for getNextStartedActivityForResult
        // on the next line.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TaoAuthorizeActivity.class.getName(), r.intent.getComponent().getClassName());
        // Callback type 44 and request code 1009 are what the page sends to TaoAuthorizeActivity.
        // The result handed back below must carry the same callback type.
        assertEquals(44, r.intent.getIntExtra("extra_login_callback_type", 0));
        assertEquals("登录已过期，请重新登录淘宝账号", r.intent.getStringExtra("extra_login_prompt"));
        assertEquals(1009, r.requestCode);
        // Nothing is listed while the login is pending.
        assertEquals(0, rows(a));

        // The valid token is restored before the result arrives, as a completed login would do, so
        // the reload triggered by the result can succeed.
        UserPrefs.getInstance(app).setBindUserToken(token);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("extra_login_callback_type", 44));
        TestServer.waitFor(() -> rows(a) == 3);
    }
}
