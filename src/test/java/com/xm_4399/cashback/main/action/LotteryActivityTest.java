package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.wxapi.WXEntryActivity;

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
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LotteryActivityTest.PostingWebView.class)
public class LotteryActivityTest {

    /** A WebView that also records POST loads (the engine's side of postUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl runs, so null means the page was never POSTed.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            // Decoded as UTF-8 so tests can search the body for the device_id, token and sign
            // fields.
            postedBody = new String(body, StandardCharsets.UTF_8);
            // Passing on to loadUrl makes a POSTed page also count as the last loaded URL, as a
            // GET would.
            loadUrl(url);
        }
    }

    private ActivityController<LotteryActivity> controller;
    private WebView web;

    private PostingWebView open(String url) {
        controller = Robolectric.buildActivity(LotteryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class).putExtra("_extra_html_url", url)).setup();
        web = ((PullToRefreshWebView) controller.get().findViewById(R.id.lottery_webview)).getRefreshableView();
        PostingWebView shadow = Shadow.extract(web);
        // The shadow runs no page callbacks itself, so the test gives the activity the
        // onPageStarted call a real load would make.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        return shadow;
    }

    private Object bridge() {
        // The object added with addJavascriptInterface under the name runJS, or null if there is
        // none.
        return ((PostingWebView) Shadow.extract(web)).getJavascriptInterface("runJS");
    }

    private Intent tapLink(String url) {
        WebViewClient client = ((PostingWebView) Shadow.extract(web)).getWebViewClient();
        // The activity first routes or loads the link, then onPageStarted follows as in open; any
        // activity the link started is read back, or null.
        client.shouldOverrideUrlLoading(web, url);
        client.onPageStarted(web, url, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A3: a logged-in user's partner page is POSTed the signed user params, the page's bridge gets the user, and a byby:// link is routed. */
    @Test
    public void partnerPageGetsUserAndRoutesLinks() throws Exception {
        UserPrefs prefs = Users.login();
        PostingWebView page = open("http://m.fanxian.com/hd/index.html");
        assertEquals("http://m.fanxian.com/hd/index.html", page.postedUrl);
        // The body must carry device_id, the bound token and a sign field; the body itself serves
        // as the failure message.
        assertTrue(page.postedBody, page.postedBody.contains("device_id=" + MainActivity.deviceId)
                && page.postedBody.contains("token=" + prefs.getBindUserToken()) && page.postedBody.contains("sign="));
        String user = ((LotteryActivity.JsBridge) bridge()).runJavaScript("user");
        assertTrue(user, user.contains("'token':'" + prefs.getBindUserToken() + "'") && user.contains("'device_id':'" + MainActivity.deviceId + "'"));
        assertEquals(ShakeActivity.class.getName(), tapLink("byby://activity/shake/").getComponent().getClassName());
    }

    /** Other hosts (also look-alikes) get a GET and no user data; links stack up and back walks them down, then closes. */
    @Test
    public void otherHostsAndHistory() {
        Users.guest();
        PostingWebView page = open("http://notfanxian.com/a.html");
        // The look-alike host notfanxian.com must get no POST and an empty user string, so
        // matching on the text fanxian.com alone would fail here.
        assertNull(page.postedUrl);
        assertEquals("http://notfanxian.com/a.html", page.getLastLoadedUrl());
        assertEquals("", ((LotteryActivity.JsBridge) bridge()).runJavaScript("user"));
        tapLink("http://notfanxian.com/b.html");
        // A later link to m.fanxian.com in the same WebView is POSTed, so the host is checked for
        // every link, not only the first page.
        tapLink("http://m.fanxian.com/c.html");
        assertEquals("http://m.fanxian.com/c.html", page.postedUrl);
        // History is a, b, c: the first back loads b, the second a, and the third closes the
        // screen.
        controller.get().findViewById(R.id.lottery_back_button).performClick();
        assertEquals("http://notfanxian.com/b.html", page.getLastLoadedUrl());
        controller.get().findViewById(R.id.lottery_back_button).performClick();
        assertEquals("http://notfanxian.com/a.html", page.getLastLoadedUrl());
        controller.get().findViewById(R.id.lottery_back_button).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /** Back from a page opened again later in the history returns to the page before that visit. */
    @Test
    public void backAfterRevisitingAPage() {
        PostingWebView page = open("http://s.example/a.html");
        tapLink("http://s.example/b.html");
        tapLink("http://s.example/c.html");
        tapLink("http://s.example/b.html");
        // History is a, b, c, b: back from the second b must load c, the page before that visit,
        // and the next back loads b, not a.
        controller.get().findViewById(R.id.lottery_back_button).performClick();
        assertEquals("http://s.example/c.html", page.getLastLoadedUrl());
        controller.get().findViewById(R.id.lottery_back_button).performClick();
        assertEquals("http://s.example/b.html", page.getLastLoadedUrl());
    }

    /** The bridge's share calls reach Weibo (with the page's share info) and WeChat. */
    @Test
    public void bridgeSharesGoToTheirChannels() {
        Users.guest();
        open("http://m.fanxian.com/share.html");
        LotteryActivity.JsBridge js = (LotteryActivity.JsBridge) bridge();
        String json = "{title:'T',description:'D',share_url:'http://s.example/x',icon_url:''}";
        // The share JSON goes to share_sina; idling the main looper runs any work the call posted
        // before the started intent is read.
        js.runJavaScript("share_sina", json);
        shadowOf(Looper.getMainLooper()).idle();
        Intent weibo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The from extra must be 2, and the share info must carry the JSON's share_url.
        assertEquals(2, weibo.getIntExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, 0));
        assertEquals("http://s.example/x", ((ShareInfo) weibo.getSerializableExtra(ShareCallBackActivity.EXTRA_SHARE_INFO)).getShare_url());
        js.runJavaScript("share_microMessageFriend", json);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
