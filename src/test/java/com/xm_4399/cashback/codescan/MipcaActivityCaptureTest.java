/*
 * Robolectric tests for the QR scan flow: a scan deep link from ShakeActivity or LotteryActivity
 * starts MipcaActivityCapture for a result, which decodes a QR code from synthetic camera preview
 * frames, beeps, vibrates and returns the text. The caller opens a URL on the app's own site and
 * answers other results with a toast. Setup registers a back camera and gives every media source a
 * 200 ms duration, so the camera and the beep player can be set up without real hardware.
 */
package com.xm_4399.cashback.codescan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.codescan.camera.CameraManager;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.ShakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
    /**
     * A URL under the app's base URL, used as the scanned text that the callers must accept.
     */
    private static final String SCANNED = ApiUrls.getBaseUrl() + "event/scan7.html";

    @Before
    public void phoneWithBackCameraAndBeep() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every source the beep player is given gets a 200 ms duration and no preparation delay,
        // so preparing it succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
     * not at inherited fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A preview frame (NV21, luminance first) showing the QR code of text in its middle. */
    private static byte[] frameShowing(String text, int w, int h) throws Exception {
        // NV21 size is w*h luminance bytes plus w*h/2 chroma bytes; for example, 640 by 480 gives
        // 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Filling with 0xFF gives a white picture; the code's dark modules are then written as 0
        // in the luminance plane.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // The code takes half the shorter side, for example 240 for 640 by 480, leaving a white
        // margin around it.
        int size = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (qr.get(x, y)) {
                    // The offsets center the code: for 640 by 480 with size 240, its rows start at
                    // 120 and its columns at 200.
                    frame[(y + (h - size) / 2) * w + x + (w - size) / 2] = 0;
                }
            }
        }
        return frame;
    }

    /** Runs the scan screen the way Android does: surface ready, camera frames, until it ends. */
    private static MipcaActivityCapture scan(Intent start, String text) throws Exception {
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, start).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric's surface holder does not report a surface by itself, so each registered
        // callback is told the surface exists, as the platform would, and the activity opens its
        // camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // Frames are sized from the preview size of the camera the activity opened, so they match
        // what its decoder reads.
        Camera camera = (Camera) field(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // no code: next frame
        shadowOf(camera).invokePreviewCallback(frameShowing(text, size.width, size.height));
        // The activity finishes after a successful decode; waiting keeps the main looper running
        // for the decoder's messages until then.
        TestServer.waitFor(capture::isFinishing);
        return capture;
    }

    /** H3: from ShakeActivity, byby://qrcode/scan/ scans a QR code from camera frames, beeps, and Shake opens the URL. */
    @Test
    public void scannedUrlIsReturnedToShakeWhichOpensIt() throws Exception {
        TestServer.start();
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        DeepLinkRouter.handleUri(shake, "byby://qrcode/scan/", "");
        ShadowActivity.IntentForResult started = shadowOf(shake).getNextStartedActivityForResult();
        // The scan deep link must start the capture screen for a result with request code 1.
        assertEquals(1, started.requestCode);

        MipcaActivityCapture capture = scan(started.intent, SCANNED);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(SCANNED, shadowOf(capture).getResultIntent().getStringExtra("_extra_scan_result"));
        // After the decode the beep player must be started and the vibrator must have run for 200
        // ms.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(capture, "mediaPlayer")).getState());
        Vibrator vibrator = (Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());

        // Hands the capture's result code and intent back to Shake as onActivityResult would;
        // Shake must then open the URL in LotteryActivity.
        shadowOf(shake).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent page = shadowOf(shake).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SCANNED, page.getStringExtra("_extra_html_url"));
    }

    /** The scan result checks: Shake and the web screen take only a long enough URL of the app's own site, else a toast. */
    @Test
    public void scanResultsOfOtherSitesOrTooShortAreRefused() throws Exception {
        TestServer.start();
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        Intent lotteryStart = new Intent().putExtra("_extra_html_url", ApiUrls.getBaseUrl() + "mobile_h5/find_order.html");
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, lotteryStart).setup().get();
        // Three refused results, a foreign host, the first 17 characters of the base URL and plain
        // text, each tried on both screens.
        for (String refused : new String[] {"http://evil.example/event/7.html", ApiUrls.getBaseUrl().substring(0, 17), "hello"}) {
            for (Activity screen : new Activity[] {shake, lottery}) {
                // Reset so the assertion reads only this round's toast.
                ShadowToast.reset();
                DeepLinkRouter.handleUri(screen, "byby://qrcode/scan/", "");
                Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
                shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("_extra_scan_result", refused));
                // The first argument is the assertion message, so a failure names the refused
                // result; the toast says 请使用其他APP扫描您的二维码 (please use another app to scan your QR
                // code).
                assertEquals(refused, "请使用其他APP扫描您的二维码", ShadowToast.getTextOfLatestToast());
                assertEquals(MipcaActivityCapture.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // An accepted result sent to LotteryActivity must be loaded into its own WebView.
        DeepLinkRouter.handleUri(lottery, "byby://qrcode/scan/", "");
        Intent scan = shadowOf(lottery).getNextStartedActivityForResult().intent;
        shadowOf(lottery).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("_extra_scan_result", SCANNED));
        WebView page = (WebView) field(lottery, "webView");
        assertEquals(SCANNED, shadowOf(page).getLastLoadedUrl());
    }
}
