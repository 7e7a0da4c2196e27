/*
 * Robolectric tests drive MainActivity's reward tab with the user's reward mode stored as "h5" and
 * check the WebView the tab hosts. Each test builds the activity through main(), switches tabs
 * with tab() and reaches the page through web(). The shared controller c is torn down after every
 * test. The tests follow how the page's WebViewClient routes links to ShakeActivity or
 * RewardActivity and how the "runJS" bridge answers only while the app's own page is current. They
 * also check which pages receive a POST, recorded by the PostingWebView shadow, and how a
 * logged-out user is sent to TaoAuthorizeActivity and brought back.
 */
package com.xm_4399.cashback.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.xm_4399.cashback.main.action.ShareCallBackActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.mine.LoginForTest;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** W1: MainActivity's Reward tab in "h5" mode (RewardFragment). */
@RunWith(RobolectricTestRunner.class)
public class RewardFragmentTest {
    /**
     * The Robolectric application, used for preferences, the login helper and the queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by main(); close() relies on every test having called main() first.
     */
    private ActivityController<MainActivity> c;

    /**
     * Runs after every test so the next test's MainActivity does not start alongside the previous
     * one's fragments.
     */
    @After
    public void close() {
        c.pause().stop().destroy(); // MainActivity keeps its tab fragments in a static list until onDestroy
    }

    private MainActivity main() {
        // Stored before setup() runs the activity's lifecycle, so the reward tab is already in
        // "h5" mode when it is created.
        UserPrefs.getInstance(app).setUserHbOpen("h5");
        c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started during startup, so later getNextStartedActivity calls
        // return only what the test itself triggers; the loop body is empty because each call
        // removes the intent it returns.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return c.get();
    }

    /**
     * Clicks the tab button and then flushes the main looper, so the fragment switch and its page
     * load finish before the caller asserts.
     */
    private static void tab(MainActivity m, int id) {
        m.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web(MainActivity m) {
        // reward_webview is a pull-to-refresh wrapper; the WebView whose shadow records loads and
        // the client is its refreshable view.
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) m.findViewById(R.id.reward_webview)).getRefreshableView();
    }

    @Test
    public void rewardTabLoadsThePageRoutesLinksAndAnswersTheBridge() throws Exception {
        // Logs in so a bind token exists for the bridge's "user" answer.
        LoginForTest.login(app, "");
        MainActivity m = main();
        tab(m, R.id.tab_rb_reward);
        WebView w = web(m);
        assertEquals(HongbaoUrls.hongbaoUrl, shadowOf(w).getLastLoadedUrl());

        WebViewClient client = shadowOf(w).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(w, "byby://activity/shake/"));
        assertEquals(ShakeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A plain http link is consumed as well and opens in RewardActivity, with the URL passed
        // in the "_extra_html_url" extra.
        assertTrue(client.shouldOverrideUrlLoading(w, "http://www.cashback.example/event/rule.html"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.cashback.example/event/rule.html", page.getStringExtra("_extra_html_url"));

        // The bridge is registered under the JavaScript name "runJS"; the test calls it directly,
        // as the page's script would.
        RewardFragment.RewardJsBridge js = (RewardFragment.RewardJsBridge) shadowOf(w).getJavascriptInterface("runJS");
        // onPageStarted tells the bridge which page is current: with the app's page, "user"
        // returns text containing the bind token; after another host starts loading, it returns
        // "".
        client.onPageStarted(w, HongbaoUrls.hongbaoUrl, null);
        String user = js.runJavaScript("user");
        assertTrue(user, user.contains(UserPrefs.getInstance(app).getBindUserToken()));
        client.onPageStarted(w, "http://other.example/x.html", null);
        assertEquals("", js.runJavaScript("user")); // never to a page outside the app

        // Share data as the page would send it; after idling, ShareCallBackActivity is started
        // with the weibo-from extra 2 and a ShareInfo whose share_url matches the JSON.
        js.runJavaScript("share_sina", "{\"title\":\"红包\",\"description\":\"抢红包\",\"share_url\":\"http://www.cashback.example/h.html\",\"icon_url\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent sina = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareCallBackActivity.class.getName(), sina.getComponent().getClassName());
        assertEquals(2, sina.getIntExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, 0));
        assertEquals("http://www.cashback.example/h.html", ((ShareInfo) sina.getSerializableExtra(ShareCallBackActivity.EXTRA_SHARE_INFO)).getShare_url());
    }

    /** A WebView that also records POST loads (the engine's side of postUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * URL of the last postUrl call; tests reset it to null so that a later non-null value
         * proves a new POST.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            posted = url;
            loadUrl(url);
        }
    }

    /** A link off the reward page opens in RewardActivity: its WebView. */
    private WebView open(MainActivity m, String url) {
        // The reward tab's client queues a RewardActivity intent for the URL; building the
        // activity from that intent hands it the URL extra.
        shadowOf(web(m)).getWebViewClient().shouldOverrideUrlLoading(web(m), url);
        RewardActivity page = Robolectric.buildActivity(RewardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return ((PullToRefreshWebView) page.findViewById(R.id.reward_webview)).getRefreshableView();
    }

    /** Pulls the page down to refresh it. */
    private static void pull(WebView w) {
        // The WebView's parent is the PullToRefreshWebView that handles the touches.
        PullToRefreshWebView p = (PullToRefreshWebView) w.getParent();
        long t = SystemClock.uptimeMillis();
        // Sends a down at y 0 and moves to 100 and 2000, then an up at 2000: a 2000-pixel downward
        // drag, all stamped with the same time t.
        for (int y : new int[] {0, 100, 2000}) {
            p.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    /** The user's post body goes to the app's own pages only, not to a page elsewhere whose address carries the app's URL. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void onlyTheAppsOwnPagesArePostedTheUsersData() throws Exception {
        LoginForTest.login(app, "");
        MainActivity m = main();
        tab(m, R.id.tab_rb_reward);
        // The app's own page, built from the API base URL.
        String own = ApiUrls.getBaseUrl() + "event/rule.html";
        WebView page = open(m, own);
        PostingWebView w = Shadow.extract(page);
        // Opening the app's own page posts to it, and after posted is cleared, a pull posts to the
        // same URL again.
        assertEquals(own, w.posted);
        w.posted = null;
        pull(page);
        assertEquals(own, w.posted);

        // This address carries the base URL only in its query string; it is not posted on open or
        // on refresh, yet the refresh still loads it by URL.
        String away = "http://m.shop.example/go.html?back=" + ApiUrls.getBaseUrl();
        page = open(m, away);
        w = Shadow.extract(page);
        assertEquals(null, w.posted);
        pull(page);
        assertEquals(away, w.getLastLoadedUrl());
        assertEquals(null, w.posted);
    }

    @Test
    public void loggedOutUserIsSentToTaobaoLoginAndBackToTheLastTabThenLoadsAfterLogin() throws Exception {
        LoginForTest.login(app, "");
        UserPrefs prefs = UserPrefs.getInstance(app);
        // Saved so the login can be restored later in the test.
        String token = prefs.getBindUserToken();
        prefs.setBindUserToken(""); // logged out: id "0" and no token
        MainActivity m = main();
        // The brand tab is selected first, so the user has a last tab to be sent back to.
        tab(m, R.id.tab_rb_brand);
        tab(m, R.id.tab_rb_reward);
        // Showing the reward tab while logged out starts TaoAuthorizeActivity for a result with
        // callback type 5, and the page stays unloaded.
        ShadowActivity.IntentForResult auth = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(TaoAuthorizeActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals(5, auth.intent.getIntExtra("extra_login_callback_type", 0));
        assertEquals(null, shadowOf(web(m)).getLastLoadedUrl());

        // A cancelled result with callback type 5 switches the selection back to the brand tab,
        // read from the tabs' shared RadioGroup.
        shadowOf(m).receiveResult(auth.intent, Activity.RESULT_CANCELED, new Intent().putExtra("extra_login_callback_type", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.tab_rb_brand, ((RadioGroup) m.findViewById(R.id.tab_rb_brand).getParent()).getCheckedRadioButtonId());

        tab(m, R.id.tab_rb_reward);
        auth = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(TaoAuthorizeActivity.class.getName(), auth.intent.getComponent().getClassName());
        // The token is restored before RESULT_OK arrives, so the result handler finds the user
        // logged in and loads the page at once, without idling.
        prefs.setBindUserToken(token);
        shadowOf(m).receiveResult(auth.intent, Activity.RESULT_OK, new Intent().putExtra("extra_login_callback_type", 5));
        assertEquals(HongbaoUrls.hongbaoUrl, shadowOf(web(m)).getLastLoadedUrl());
    }
}
