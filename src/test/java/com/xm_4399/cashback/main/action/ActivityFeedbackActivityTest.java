/*
 * One test of the feedback web screen. The feedback deep link, handled from a plain host Activity,
 * starts ActivityFeedbackActivity, whose WebView loads the suggest page and exposes a "runJS"
 * bridge. The bridge returns user info only after the page has started. The gallery route starts
 * an ACTION_PICK request, and the picked file returns to the page as a PNG data URL in a
 * JavaScript call. Native graphics mode makes Bitmap compress and decode work on real pixels.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.feedback.FeedbackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFeedbackActivityTest {

    /** H2: byby://feedback/edit/ opens the page with the bridge; an image picked from the page reaches it as a PNG data URL. */
    @Test
    public void feedbackPageGetsBridgeAndPickedImage() throws Exception {
        // A plain Activity is enough as host, since the router only needs something to start the
        // next screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.handleUri(host, "byby://feedback/edit/", "");
        ActivityFeedbackActivity feedback = Robolectric.buildActivity(ActivityFeedbackActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = (WebView) feedback.findViewById(R.id.feedback_webview);
        String page = ApiUrls.getBaseUrl() + "mobile_h5/suggest.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_back).getVisibility());

        FeedbackFragment.JavascriptBridge bridge = (FeedbackFragment.JavascriptBridge) shadowOf(web).getJavascriptInterface("runJS");
        // Before onPageStarted the bridge returns an empty string for "user".
        assertEquals("", bridge.runJavaScript("user"));
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        String user = bridge.runJavaScript("user");
        // The user text uses single quotes, starts with this device's id and carries a sign field.
        assertTrue(user, user.startsWith("{'device_id':'" + com.xm_4399.cashback.main.MainActivity.deviceId + "'") && user.contains("'sign':'"));

        // The gallery URL is passed through shouldOverrideUrlLoading, as page navigation would
        // pass it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "byby://tools/gallery/show/");
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 30x20 red bitmap is saved as a PNG in the cache dir, so its size and colour can be
        // checked after the round trip.
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(feedback.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A picked-image result carrying the file's Uri is returned to the feedback screen.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        String call = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:callback_gallery_show(\"data:image/png;base64,";
        assertTrue(call, call.startsWith(prefix) && call.endsWith("\")"));
        // The prefix and the closing two characters, a quote and a bracket, are cut off before the
        // base64 is decoded. Matching width and pixel colour show the image arrived whole.
        byte[] png = Base64.decode(call.substring(prefix.length(), call.length() - 2), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(30, sent.getWidth());
        assertEquals(Color.RED, sent.getPixel(5, 5));
    }
}
