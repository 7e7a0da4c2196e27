/*
 * Tests BindPhoneActivity against the test server, from requesting an SMS code and binding with it
 * to checking the number, the countdown that blocks a second request, a wrong code, and the return
 * to draw cash. Each test first calls MineSteps.loginFresh(), and tearDown calls
 * MineSteps.reset(). open waits for the loading view to go and the form to show. requestCode
 * enters a number and waits for the "sent" toast. The right code is read from the stub Api by
 * phone number, and the bound number is checked on the user found by the stored token.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failing one.
        MineSteps.reset();
    }

    private static String newPhone() {
        // "139" plus eight zero-padded random digits makes 11 digits: nextInt giving 4521 yields
        // "13900004521".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static BindPhoneActivity open(Intent intent) {
        BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        // The form is checked only after the initial loading view is gone.
        TestServer.waitFor(() -> page.findViewById(R.id.bind_phone_net_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bind_phone_layout).getVisibility());
        return page;
    }

    private static void requestCode(BindPhoneActivity page, String phone) {
        ((EditText) page.findViewById(R.id.bind_phone_tel)).setText(phone);
        page.findViewById(R.id.bind_phone_countdown).performClick();
        // String.valueOf turns a missing toast (null) into "null", so startsWith does not throw
        // while polling.
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
    }

    /** M3: the SMS code is requested, the right code binds the phone and the masked number shows. */
    @Test
    public void phoneIsBoundWithTheSmsCode() {
        MineSteps.loginFresh();
        BindPhoneActivity page = open(new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class));
        String phone = newPhone();
        requestCode(page, phone);
        // While the countdown runs, the button text ends in "s后重新获取".
        assertTrue(((TextView) page.findViewById(R.id.bind_phone_countdown)).getText().toString().endsWith("s后重新获取"));

        Api api = TestServer.start().api();
        ((EditText) page.findViewById(R.id.bind_phone_code)).setText(api.phoneCode(phone));
        page.findViewById(R.id.bind_phone_bind).performClick();
        TestServer.waitFor(() -> page.findViewById(R.id.bind_phone_success_layout).getVisibility() == View.VISIBLE);
        // Masks five digits with four stars: 13912345678 shows as "13****5678", substring(0, 2)
        // followed by substring(7).
        assertEquals(phone.substring(0, 2) + "****" + phone.substring(7),
                ((TextView) page.findViewById(R.id.bind_phone_success_tel)).getText().toString());
        // The server's user behind the stored token now holds the number.
        assertEquals(phone, api.userByToken(UserPrefs.getInstance(page).getBindUserToken()).phone);
    }

    /**
     * Bad numbers are refused before sending; no second code within the 60 s countdown, then the
     * button is free again; a wrong code is refused with the server's message; from draw cash the
     * right code leads back to draw cash.
     */
    @Test
    public void countdownWrongCodeAndReturnToDrawcash() {
        MineSteps.loginFresh();
        // The "drawcash" extra makes a successful bind lead back to MineDrawcashActivity.
        BindPhoneActivity page = open(new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("extra_string_key_bind_phone", "drawcash"));
        TextView countdown = (TextView) page.findViewById(R.id.bind_phone_countdown);
        EditText tel = (EditText) page.findViewById(R.id.bind_phone_tel);
        // An empty field, 7 digits, and 11 digits starting with 2 are each refused with their own
        // toast.
        String[][] refused = {{"", "请先填写11位手机号"}, {"1381234", "手机号必须是11位哦"}, {"23812345678", "手机号有误，请核对后重新获取"}};
        for (String[] r : refused) {
            tel.setText(r[0]);
            countdown.performClick();
            // The toast is read with no waiting, so each refusal is shown on the click itself.
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }

        String phone = newPhone();
        // The time is taken before the request, so the advance below measures from then.
        long start = SystemClock.uptimeMillis();
        requestCode(page, phone);
        Api api = TestServer.start().api();
        String code = api.phoneCode(phone);
        // Advances looper time to 58 s after start, just inside the 60 s countdown. The time
        // already spent is subtracted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 58000 - SystemClock.uptimeMillis()));
        countdown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap within the countdown leaves the server's stored code unchanged.
        assertEquals(code, api.phoneCode(phone));
        assertTrue(countdown.getText().toString().endsWith("s后重新获取"));
        // 3 more seconds reach 61 s: the countdown ends and the button label is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("免费获取手机验证码", countdown.getText().toString());

        EditText codeField = (EditText) page.findViewById(R.id.bind_phone_code);
        // Chooses whichever of two fixed codes differs from the real one.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        page.findViewById(R.id.bind_phone_bind).performClick();
        TestServer.waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.bind_phone_success_layout).getVisibility());

        codeField.setText(code);
        page.findViewById(R.id.bind_phone_bind).performClick();
        // With the right code the page finishes, and the next started activity is
        // MineDrawcashActivity.
        TestServer.waitFor(page::isFinishing);
        assertEquals(MineDrawcashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
