/*
 * Exercises ShakeActivity under Robolectric with a shadow accelerometer and the test server: a
 * chance is drawn by a phone shake or a tap, chances are used in order, drawing stops when none
 * are left, and the help dialog and an expired login are checked too. setUp starts the server and
 * registers the sensor before any activity is built. open waits for the chance count text.
 * tapAndWait and shakePhone both sleep 1.6 s of real time first. Server-side state is read back
 * through Api to see which chances were marked used.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.main.entity.ShakeIndexInfo.ShakeChanceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    private SensorManager sensors;
    private Sensor accel;

    @Before
    public void setUp() {
        TestServer.start();
        // Events later sent through this manager's shadow are the sensor readings that shakePhone
        // produces.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // ShadowSensor.newInstance creates the Sensor object, and addSensor registers it with the
        // manager so it can be found by type.
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
    }

    private static ShakeActivity open(String chances) {
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        // Chances load asynchronously. Waiting for the exact count text, for example "1" for a
        // guest, means the server's chance list has arrived.
        TestServer.waitFor(() -> chances.equals(((TextView) a.findViewById(R.id.shake_chance_num)).getText().toString()));
        return a;
    }

    /** Taps the view after the screen's 1.5 s guard against repeated shakes, and waits for the dialog that ends the shake. */
    private static Dialog tapAndWait(View v) throws InterruptedException {
        // Records the current dialog so the wait below can tell a newly shown dialog from one that
        // was already there.
        Dialog before = ShadowDialog.getLatestDialog();
        // Sleeps 1600 ms of real time, 100 ms past the 1.5 s guard. Looper time is not advanced
        // here.
        Thread.sleep(1600);
        v.performClick();
        // Both conditions must hold: the latest dialog must be a different object and it must be
        // showing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ShakeChanceInfo row(ShakeActivity a, int i) {
        return (ShakeChanceInfo) ((ListView) a.findViewById(R.id.shake_chance_list)).getAdapter().getItem(i);
    }

    private void shakePhone() throws InterruptedException {
        Thread.sleep(1600);
        // A reading of 0 then 60 on the x axis, 80 ms apart, makes the shake. The 1.6 s sleep
        // before it clears the repeat guard.
        for (float v : new float[]{0f, 60f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{v, 0f, 0f}).build());
            Thread.sleep(80);
        }
    }

    /** A1: the guest's chance loads, a phone shake draws a prize, and closing the dialog marks the chance used. */
    @Test
    public void shakeDrawsPrizeAndUsesChance() throws Exception {
        // A new device id each run gives a guest with no history on the server, whose count must
        // read "1".
        MainActivity.deviceId = "shake-" + System.nanoTime();
        ShakeActivity a = open("1");
        TextView num = (TextView) a.findViewById(R.id.shake_chance_num);
        shadowOf(Looper.getMainLooper()).idle();
        Rect title = new Rect(), prompt = new Rect(); // the server's title replaces the image; its description stays under it
        assertTrue(a.findViewById(R.id.shake_title_text).getGlobalVisibleRect(title) && a.findViewById(R.id.shake_prompt).getGlobalVisibleRect(prompt));
        assertFalse(Rect.intersects(title, prompt));
        shakePhone();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // start() is called again only to reach the server's Api, whose user record for this
        // device holds the chances.
        Api.User u = TestServer.start().api().userByDevice(MainActivity.deviceId);
        Api.Chance c = u.chances.get(0);
        // The chance is already used and the count already reads "0" while the prize dialog is
        // still open.
        assertTrue(c.used);
        assertEquals("0", num.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dismissal, row 0 shows status "2" and a text built from the server user's
        // jifenbao value.
        assertEquals("2", row(a, 0).getStatus());
        assertEquals("已获" + u.jifenbao + "集分宝", row(a, 0).getStatus_text());
    }

    /** A logged-in user's two chances are used first to last (title button, then icon); the list turns; with none left the server's refusal is shown. */
    @Test
    public void chancesAreUsedInTurnThenRunOut() throws Exception {
        // The logged-in user must show two chances.
        UserPrefs prefs = Users.login();
        ShakeActivity a = open("2");
        Api.User u = TestServer.start().api().userByUid(prefs.getBindUserId());
        String first = row(a, 0).getId(), second = row(a, 1).getId();
        // The first draw uses the title-bar button. Its dialog is dismissed and the looper is
        // idled so the list can update.
        tapAndWait(a.getWindow().getDecorView().findViewById(R.id.nav_btn)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first chance is used on the server.
        assertTrue(u.chances.get(0).used && !u.chances.get(1).used);
        // The list has turned: the unused second chance moves to row 0 as "使用中", and the used
        // first chance drops to row 1 with status "2".
        assertEquals(second, row(a, 0).getId());
        assertEquals("使用中", row(a, 0).getStatus_text());
        assertEquals(first, row(a, 1).getId());
        assertEquals("2", row(a, 1).getStatus());
        tapAndWait(a.findViewById(R.id.shake_icon)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(u.chances.get(1).used);
        assertEquals("0", ((TextView) a.findViewById(R.id.shake_chance_num)).getText().toString());
        // A third tap with no chances left still opens a dialog, and its message is the server's
        // refusal.
        Dialog refused = tapAndWait(a.findViewById(R.id.shake_icon));
        assertEquals("今天的摇一摇机会用完了，明天再来吧", ((TextView) refused.findViewById(R.id.dialog_msg)).getText().toString());
    }

    /** The help dialog explains more chances; a shake with an expired login goes to the Taobao login with the server's prompt. */
    @Test
    public void helpAndExpiredLogin() throws Exception {
        // A guest has one chance.
        UserPrefs prefs = Users.guest();
        ShakeActivity a = open("1");
        a.findViewById(R.id.shake_chance_add_layout).performClick();
        assertEquals("如何获得更多摇一摇机会", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The stored token is replaced with "expired", which the next draw sends to the server.
        prefs.setBindUserToken("expired");
        // Waits past the repeat guard before tapping.
        Thread.sleep(1600);
        a.findViewById(R.id.shake_icon).performClick();
        // peekNextStartedActivity leaves the recorded intent in place, so getNextStartedActivity
        // below still returns it.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(TaoAuthorizeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(11, login.getIntExtra("extra_login_callback_type", 0));
        assertEquals("登录已过期，请重新登录淘宝账号", login.getStringExtra("extra_login_prompt"));
    }
}
