package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Shared steps of the Mine tests: a new device, a new Taobao account, a Taobao login. */
public final class MineSteps {

    private MineSteps() {
    }

    public static String fresh(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new device (its own guest user on the server) signing in a new Taobao account. */
    public static void freshDevice() {
        TestServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, fresh("dev"));
        MainActivity.deviceId = null;
        AlibcLogin.localOpenId = fresh("open");
    }

    /** Puts back the stand-in's own Taobao account and lets the next run read its device id again. */
    public static void reset() {
        AlibcLogin.localOpenId = AlibcLogin.LOCAL_OPEN_ID;
        MainActivity.deviceId = null;
    }

    /** Runs the Taobao login page started with {@code start} and taps 授权登录 until it finishes. */
    public static Activity taobaoLogin(Intent start) {
        Activity page = Robolectric.buildActivity(TaoAuthorizeActivity.class, start).setup().get();
        page.findViewById(R.id.taoauth_bind_btn).performClick();
        TestServer.waitFor(page::isFinishing);
        return page;
    }

    /** A new device and a new Taobao account, logged in as the app does it. */
    public static void loginFresh() {
        freshDevice();
        Activity page = taobaoLogin(new Intent(RuntimeEnvironment.getApplication(), TaoAuthorizeActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
