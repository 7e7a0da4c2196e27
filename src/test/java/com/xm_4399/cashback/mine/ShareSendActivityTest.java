/*
 * Robolectric checks of ShareSendActivity, which posts the typed text and a picture to Weibo.
 * @Before saves a Weibo token valid for one more hour and clears AsyncWeiboRunner.lastParams, so
 * each test reads only the request its own send makes. The lottery test passes a ShareInfo whose
 * icon the page downloads from TestServer, while the invite test passes none and sets the static
 * ShareFriendActivity.shareUrl. Both tests tap send through ShareFriendActivityTest.tap, then wait
 * for the page to finish before reading the recorded URL, method and parameters.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.entity.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** M10: the Weibo send editor, started with its extras, posting through WeiboShare. */
@RunWith(RobolectricTestRunner.class)
public class ShareSendActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void weiboAuthorised() {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid("wb1");
        t.setToken("wb-token");
        // The expiry is now + 3,600,000 ms, one hour ahead, so the saved token counts as valid
        // while a test runs.
        t.setExpiresTime(System.currentTimeMillis() + 3600_000L);
        UserPrefs.getInstance(app).saveShareToken(t);
        AsyncWeiboRunner.lastParams = null;
    }

    private ShareSendActivity open(int from, ShareInfo info) {
        // The lottery test passes 2 as the "from" extra and the invite test passes 0; the
        // ShareInfo extra is added only when one is given.
        Intent i = new Intent(app, ShareSendActivity.class).putExtra("extra_sendweibo_from_lottery", from);
        if (info != null) i.putExtra("extra_share_info", info);
        return Robolectric.buildActivity(ShareSendActivity.class, i).setup().get();
    }

    @Test
    public void lotteryShareSendsTheEditedTextWithTheLinkAndTheDownloadedPicture() throws Exception {
        // The server must be running before the page starts, because it downloads the share icon
        // from icon_url.
        TestServer.start();
        ShareInfo info = new ShareInfo();
        info.setDescription("我摇到了5集分宝");
        info.setShare_url("http://www.cashback.example/event/shake.html");
        info.setIcon_url("http://img.cashback.example/share/icon.png");
        ShareSendActivity a = open(2, info);
        EditText edit = (EditText) a.findViewById(R.id.sharesend_content);
        assertEquals("我摇到了5集分宝", edit.getText().toString());
        edit.setText("我摇到了5集分宝！");
        ShareFriendActivityTest.tap(a, R.id.sharesend_send);
        // The page finishes only after the post returns, so the checks that follow see the request
        // it made.
        TestServer.waitFor(a::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://api.weibo.com/2/statuses/upload.json", AsyncWeiboRunner.lastUrl);
        assertEquals("POST", AsyncWeiboRunner.lastHttpMethod);
        // The text as edited, not the first description, is posted, and the activity link follows
        // the 活动地址： label.
        assertEquals("我摇到了5集分宝！活动地址：http://www.cashback.example/event/shake.html", AsyncWeiboRunner.lastParams.get("status"));
        assertEquals("wb-token", AsyncWeiboRunner.lastParams.get("access_token"));
        // The posted picture is the 16-pixel-wide icon downloaded from the icon URL, not the app's
        // built-in icon.
        assertEquals(16, ((Bitmap) AsyncWeiboRunner.lastParams.get("pic")).getWidth()); // the stand-in server's icon
    }

    @Test
    public void inviteShareAddsTheInviteLinkAndTheAppIcon() throws Exception {
        // With no ShareInfo, the invite link comes from the static shareUrl, so it is set before
        // the page opens.
        ShareFriendActivity.shareUrl = "http://www.cashback.example/event/100001.html";
        ShareSendActivity a = open(0, null);
        assertEquals(app.getString(R.string.sharefriend_send_prompt), ((EditText) a.findViewById(R.id.sharesend_content)).getText().toString());
        ShareFriendActivityTest.tap(a, R.id.sharesend_send);
        TestServer.waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.sharefriend_send_prompt) + "下载地址：http://www.cashback.example/event/100001.html",
                AsyncWeiboRunner.lastParams.get("status"));
        // Any width above 16 shows the picture came from the app's own image, not from a
        // downloaded icon.
        assertTrue(((Bitmap) AsyncWeiboRunner.lastParams.get("pic")).getWidth() > 16); // the bundled Weibo icon
    }
}
