package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;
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
        MainActivity.deviceId = "shake-" + System.nanoTime();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
    }

    private void shakePhone() throws InterruptedException {
        for (float v : new float[]{0f, 60f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{v, 0f, 0f}).build());
            Thread.sleep(80);
        }
    }

    /** A1: the guest's chance loads, a phone shake draws a prize, and closing the dialog marks the chance used. */
    @Test
    public void shakeDrawsPrizeAndUsesChance() throws Exception {
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        TextView num = (TextView) a.findViewById(R.id.shake_chance_num);
        TestServer.waitFor(() -> "1".equals(num.getText().toString()));
        shakePhone();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Api.User u = TestServer.start().api().userByDevice(MainActivity.deviceId);
        Api.Chance c = u.chances.get(0);
        assertTrue(c.used);
        assertEquals("0", num.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShakeChanceInfo row = (ShakeChanceInfo) ((ListView) a.findViewById(R.id.shake_chance_list)).getAdapter().getItem(0);
        assertEquals("2", row.getStatus());
        assertEquals("已获" + u.jifenbao + "集分宝", row.getStatus_text());
    }
}
