/*
 * Robolectric checks of ShareFriendActivity: invite totals, the paged list of invited friends, the
 * rule links, and copying the share link. inviterWith builds an inviter on TestServer by logging
 * in fresh accounts with the inviter's uid, then restores the inviter's token. Clicks go through
 * tap, which clears the shared double-click timestamp, so taps made close together in time still
 * count. The static ShareFriendActivity.shareUrl and the offline switch in LoginForTest outlive
 * each test, so the @After method turns the network back on.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.mine.entity.ListInviterInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** M9: invite friends (MineFragment's 邀请好友 entry, byby://activity/invite/) and its rule page. */
@RunWith(RobolectricTestRunner.class)
public class ShareFriendActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void online() {
        // Going back online after every test keeps an offline test from leaving the next test's
        // requests failing.
        LoginForTest.offline(false);
    }

    /** An inviter with n invited friends, logged in. */
    private String inviterWith(int n) throws Exception {
        // The inviter logs in first, and its token is saved before the invitee logins overwrite
        // it.
        String uid = LoginForTest.login(app, "").getUser_id();
        String token = UserPrefs.getInstance(app).getBindUserToken();
        // Each login with the inviter's uid creates one invited friend on the server.
        for (int i = 0; i < n; i++) LoginForTest.login(app, uid);
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setBindUserToken(token);
        // The inviter's own uid is stored as its inviter value; the last test clears this value to
        // make the page fetch the link itself.
        prefs.setInviter(uid);
        return uid;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts every row the friends list shows, because this list has no header or footer views.
     */
    private static int shown(Activity a) {
        return ((ListView) a.findViewById(R.id.sharefriend_listview)).getCount();
    }

    /** A tap well after the last one (CommonUtils' double-click guard keeps its time across tests). */
    static void tap(Activity a, int id) throws Exception {
        // lastClickTime is a private static field, read and set by reflection; setting it to 0
        // makes the guard treat the click as well apart from any earlier one.
        java.lang.reflect.Field last = com.xm_4399.cashback.common.CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        a.findViewById(id).performClick();
    }

    @Test
    public void invitePageShowsTotalsLogAndRulesAndSharesTheLink() throws Exception {
        String uid = inviterWith(2);
        ShareFriendActivity a = Robolectric.buildActivity(ShareFriendActivity.class, new Intent(app, ShareFriendActivity.class)).setup().get();
        // Both the friends list and the link to the old rules are filled from server answers, so
        // both are waited for.
        TestServer.waitFor(() -> shown(a) == 2 && a.findViewById(R.id.sharefriend_old_rule).getVisibility() == View.VISIBLE);
        assertEquals("2", text(a, R.id.sharefriend_friendnum));
        // With two friends invited, the page shows 40 jifenbao, the total the server gives for
        // this account.
        assertEquals("40", text(a, R.id.sharefriend_jifenbao));
        assertEquals("查看旧版邀请规则", text(a, R.id.sharefriend_old_rule));
        assertEquals(View.GONE, a.findViewById(R.id.sharefriend_no_record).getVisibility());

        tap(a, R.id.sharefriend_rule);
        Intent rule = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareFriendRuleActivity.class.getName(), rule.getComponent().getClassName());
        // The rule page's title sits in the window's decor view, so it is looked up there and not
        // on the content view.
        assertEquals("邀请规则", ((TextView) Robolectric.buildActivity(ShareFriendRuleActivity.class, rule).setup().get()
                .getWindow().getDecorView().findViewById(R.id.nav_title)).getText().toString());
        tap(a, R.id.sharefriend_old_rule);
        Intent old = shadowOf(a).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), old.getComponent().getClassName());
        // The old rules open as a web page in LotteryActivity, with the URL passed in the
        // _extra_html_url extra.
        assertEquals("http://www.cashback.example/event/invite_old.html", old.getStringExtra("_extra_html_url"));

        tap(a, R.id.sharefriend_share_btn);
        // The share sheet is a PopupWindow, so it is found through the application shadow's latest
        // popup, not through the activity's views.
        PopupWindow sheet = shadowOf((android.app.Application) app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.sharepop_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the SMS invite string followed by the inviter's event URL.
        assertEquals(a.getString(R.string.sharefriend_send_sms) + ApiUrls.getEventUrl(uid), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void moreLoadsTheNextFiveAndCollapseGoesBackToFive() throws Exception {
        // Seven friends fill one page of five plus a second, shorter page of two.
        inviterWith(7);
        ShareFriendActivity a = Robolectric.buildActivity(ShareFriendActivity.class, new Intent(app, ShareFriendActivity.class)).setup().get();
        TestServer.waitFor(() -> shown(a) == 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sharefriend_listview_more).getVisibility());
        tap(a, R.id.sharefriend_listview_more);
        TestServer.waitFor(() -> shown(a) == 7);
        assertEquals(View.GONE, a.findViewById(R.id.sharefriend_listview_more).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sharefriend_listview_back).getVisibility());

        // Collapsing shows five rows again at once, with no server call, so no wait is needed.
        tap(a, R.id.sharefriend_listview_back);
        assertEquals(5, shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sharefriend_listview_more).getVisibility());
        // After a collapse, "more" fetches the second page again; the uid set below checks that
        // the list holds seven different friends.
        tap(a, R.id.sharefriend_listview_more);
        TestServer.waitFor(() -> shown(a) == 7);
        ListView list = (ListView) a.findViewById(R.id.sharefriend_listview);
        java.util.Set<String> uids = new java.util.HashSet<>();
        for (int i = 0; i < 7; i++) uids.add(((ListInviterInfo.InviteLogInfo) list.getItemAtPosition(i)).getUid());
        assertEquals(7, uids.size()); // the same friends again, none twice and none skipped
    }

    @Test
    public void shareLinkComesFromGetInviterAndIsKeptAndButtonsWaitForIt() throws Exception {
        String uid = inviterWith(0);
        // An empty inviter, an empty static shareUrl and no network leave the page with no share
        // link to use.
        UserPrefs.getInstance(app).setInviter("");
        ShareFriendActivity.shareUrl = "";
        LoginForTest.offline(true);
        ShareFriendActivity a = Robolectric.buildActivity(ShareFriendActivity.class, new Intent(app, ShareFriendActivity.class)).setup().get();
        TestServer.waitFor(() -> a.findViewById(R.id.sharefriend_no_record).getVisibility() == View.VISIBLE);
        tap(a, R.id.sharefriend_rule);
        // With no link, tapping the rules starts nothing and shows the network error toast.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());
        LoginForTest.offline(false);

        ShareFriendActivity b = Robolectric.buildActivity(ShareFriendActivity.class, new Intent(app, ShareFriendActivity.class)).setup().get();
        // Back online, a fresh page asks the server for the inviter and fills the static shareUrl
        // from the answer.
        TestServer.waitFor(() -> ShareFriendActivity.shareUrl.length() > 0);
        assertEquals(ApiUrls.getEventUrl(uid), ShareFriendActivity.shareUrl);
        // The fetched uid is also saved to UserPrefs, so later pages already have the link.
        assertEquals(uid, UserPrefs.getInstance(app).getInviter());
        tap(b, R.id.sharefriend_rule);
        assertEquals(ShareFriendRuleActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
