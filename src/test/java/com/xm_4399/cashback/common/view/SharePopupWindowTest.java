package com.xm_4399.cashback.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.main.action.ShareCallBackActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
    /**
     * The percent-encoded fields decode to the title, description, url and text that the tests
     * assert; the '+' in text becomes a space, and the trailing slash is dropped.
     */
    private static final String LINK = "byby://tools/share/title=%E5%A5%BD%E8%B4%A7&description=%E6%8A%98%E6%89%A3%E5%A4%A7"
            + "&icon_url=&share_url=http%3A%2F%2Fwww.cashback.example%2Fevent%2F7.html&text=%E5%BF%AB%E6%9D%A5+go/";

    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh host.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the sheet from the share link and taps one of its buttons. */
    private void tap(int button) {
        // Drains the intents left by earlier taps, so the reads below see only what this tap
        // started.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // screens of earlier taps
        }
        DeepLinkRouter.handleUri(host, LINK, "");
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(button).performClick();
        // Any button press dismisses the sheet.
        assertFalse(sheet.isShowing());
        // Runs toasts and other work posted by the button before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest screen of that class this host started; others on the way are passed over. */
    private Intent started(Class<?> screen) {
        // Intents popped during the search, including the bare callback, are used up and not
        // returned.
        for (Intent i = shadowOf(host).getNextStartedActivity(); i != null; i = shadowOf(host).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Every close of the sheet starts ShareCallBackActivity without extras, which ends at once. */
    private void closedWithBareCallback(Intent started) {
        assertEquals(ShareCallBackActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getExtras());
        // Without extras, the callback activity finishes during setup.
        assertTrue(Robolectric.buildActivity(ShareCallBackActivity.class, started).setup().get().isFinishing());
    }

    /** H1: each share-sheet button hands the link's share to its app and shows that app's answer. */
    @Test
    public void shareLinkSheetSharesToEachApp() {
        tap(R.id.sharepop_qq);
        // The QQ share ends with the success toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        closedWithBareCallback(shadowOf(host).getNextStartedActivity());

        tap(R.id.sharepop_qzone);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Cleared so the WeChat checks cannot pass on this toast.
        ShadowToast.reset();

        for (int button : new int[] {R.id.sharepop_weixin, R.id.sharepop_friend}) {
            tap(button);
            Intent wx = started(WXEntryActivity.class);
            // WXEntryActivity, built from the started intent, finishes during setup and shows the
            // success toast.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }

        tap(R.id.sharepop_sina); // the last screen started comes first
        // The bare close callback is on top, and the Weibo callback lies under it with source 2.
        closedWithBareCallback(shadowOf(host).getNextStartedActivity());
        Intent weibo = shadowOf(host).getNextStartedActivity();
        assertEquals(2, weibo.getIntExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, -1));
        Activity callback = Robolectric.buildActivity(ShareCallBackActivity.class, weibo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());

        tap(R.id.sharepop_sms);
        closedWithBareCallback(shadowOf(host).getNextStartedActivity());
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes out as SENDTO to an empty smsto: address, with the link's text as the body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("快来 go", sms.getStringExtra("sms_body"));

        tap(R.id.sharepop_copy);
        // Copy puts that same text on the clipboard.
        assertEquals("快来 go", CommonUtils.getClipboardText(host));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** What each app is handed: QQ/Qzone and WeChat get title, description and url; Weibo the description with the url on a new line, or alone. */
    @Test
    public void shareTextsHandedToEachApp() {
        tap(R.id.sharepop_qzone);
        Bundle qzone = Tencent.lastShare;
        assertEquals("好货", qzone.getString("title"));
        assertEquals("折扣大", qzone.getString("summary"));
        assertEquals("http://www.cashback.example/event/7.html", qzone.getString("targetUrl"));
        // The empty icon_url still reaches Qzone, as a one-element image list.
        assertEquals("", qzone.getStringArrayList("imageUrl").get(0));

        tap(R.id.sharepop_friend);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // The friend button shares to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("好货", req.message.title);
        assertEquals("折扣大", req.message.description);
        assertEquals("http://www.cashback.example/event/7.html", req.message.mediaObject.webpageUrl);
        // A thumbnail is attached even though icon_url is empty.
        assertTrue(req.message.thumbData.length > 0);

        tap(R.id.sharepop_sina);
        // Discards the bare close callback, then builds the Weibo callback, which sends the
        // request.
        shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(ShareCallBackActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The Weibo text is the description, a newline, then the url.
        assertEquals("折扣大\nhttp://www.cashback.example/event/7.html",
                ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text);

        // A ShareInfo with only a description, sent straight to the callback, gives text with no
        // newline and no url.
        ShareInfo noUrl = new ShareInfo();
        noUrl.setDescription("只有描述");
        Intent alone = new Intent(host, ShareCallBackActivity.class)
                .putExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, 2).putExtra(ShareCallBackActivity.EXTRA_SHARE_INFO, noUrl);
        Robolectric.buildActivity(ShareCallBackActivity.class, alone).setup();
        assertEquals("只有描述", ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text);
    }
}
