package com.fenlatec.devtool.widget.tabs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Reports a shake once per register call. On the first reading over the threshold it unregisters
 * itself before notifying.
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    private Context context;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastTime;
    private int threshold = 3000;
    private OnShakeListener shakeListener;
    private Vibrator vibrator;
    private boolean vibrateEnabled = false;

    public ShakeDetector(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Registers nothing when the sensor service or the accelerometer is missing, and then no shake
     * is ever reported.
     */
    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.shakeListener = listener;
    }

    public void setVibrateEnabled(boolean enabled) {
        this.vibrateEnabled = enabled;
    }

    /**
     * sensorManager is set only by register, so register must be called first.
     */
    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Called when there is a new sensor event.  Note that "on changed" is somewhat of a
     * misnomer, as this will also be called if we have a new reading from a sensor with
     * the exact same sensor values (but a newer timestamp).
     * <p>
     * <p>See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * <p>See also {@link SensorEvent}.
     * </p>
     * <p>
     * <p><b>NOTE:</b> The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     * </p>
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long timeInterval = curTime - lastTime;
        // Readings less than 70 ms after the last accepted one are skipped. The first accepted
        // reading is compared against zeroed values and a zero time.
        if (timeInterval >= 70) {
            lastTime = curTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // This is the change in acceleration per millisecond, times 10000. Example: a change
            // of length 21 over 70 ms gives 21 / 70 * 10000 = 3000, which equals the default
            // threshold.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
            if (speed >= threshold) {
                unregister();
                // The listener is called without a null check, so it must be set before register.
                shakeListener.onShake();

                if (vibrateEnabled) {
                    vibrator.vibrate(500);
                }
            }
        }
    }

    /**
     * Called when the accuracy of the registered sensor has changed.  Unlike
     * onSensorChanged(), this is only called when this accuracy value changes.
     * <p>
     * <p>See the SENSOR_STATUS_* constants in
     * {@link SensorManager SensorManager} for details.
     * </p>
     *
     * @param accuracy The new accuracy of this sensor, one of
     *                 {@code SensorManager.SENSOR_STATUS_*}
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
