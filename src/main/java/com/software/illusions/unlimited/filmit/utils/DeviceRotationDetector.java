/*
 * Turns accelerometer readings into a rotation angle and a tilt angle in radians and pushes both
 * to a Listener. start and stop register and unregister with the SensorManager, and destroy also
 * drops the listener. Each reading is low-pass filtered into filteredValues. Each axis is then
 * divided by gravity and passed through asin, and the rotation axis is picked by the magnitude of
 * each axis's angle and the screen orientation. previousAngle and previousTiltAngle change only
 * through their setters and are handed back to the listener as they are.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.software.illusions.unlimited.filmit.FilmItApp;

public class DeviceRotationDetector implements SensorEventListener {
    public Listener listener;

    public double previousAngle = 0, previousTiltAngle = 0;
    public int accuracy;
    public double angle, tiltAngle;
    public float filteredValues[];

    /**
     * When one axis's angle exceeds this limit, the other axis is used for rotation.
     */
    public static final double ANGLE_LIMIT_RAD = Math.toRadians(55);

    public final SensorManager sensorManager;
    public final Sensor accelerometer;


    public DeviceRotationDetector(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void destroy() {
        stop();
        this.listener = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.equals(accelerometer))
            this.accuracy = accuracy;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Accuracy 0 is SENSOR_STATUS_UNRELIABLE and is also the field's initial value, so
            // readings are skipped until a non-zero accuracy has been reported.
            if (accuracy == 0)
                return;
            filteredValues = MathUtils.lowPass(event.values, filteredValues , 0.375f);
        }

        if (filteredValues != null) {
            float x = filteredValues[0], y = filteredValues[1], z = filteredValues[2]; //we divide by gravitational acceleration
            // asin gives NaN when |value| > 9.82, for example x = 10 during a shake. The NaN
            // checks below keep the last valid angle. Math.abs(NaN) > limit is false, so a NaN
            // falls through to the next branch.
            double newRotationAngle = Math.asin(x / 9.82);
            double newRotationAngle2 = Math.asin(y / 9.82);
            double tiltAngle = Math.asin(z / 9.82);
            // Example: x = 9.0 gives asin(0.9165) ≈ 1.16 rad ≈ 66°, which is above 55°, so the
            // y-based angle is used.
            if (Math.abs(newRotationAngle) > ANGLE_LIMIT_RAD) {
                if (!Double.isNaN(newRotationAngle2)) {
                    angle = newRotationAngle2;
                }
            } else if (Math.abs(newRotationAngle2) > ANGLE_LIMIT_RAD) {
                if (!Double.isNaN(newRotationAngle)) {
                    angle = newRotationAngle;
                }
            } else if (ViewUtils.isPortraitOrientation(FilmItApp.getInstance())) {
                if (!Double.isNaN(newRotationAngle)) {
                    angle = newRotationAngle;
                }
            } else {
                if (!Double.isNaN(newRotationAngle2)) {
                    angle = newRotationAngle2;
                }
            }

            if (!Double.isNaN(tiltAngle)) {
				this.tiltAngle = tiltAngle;
            }

            // Tilt is always reported before rotation.
            if (listener != null) {
                listener.onTiltAngleChanged(this.tiltAngle, previousTiltAngle);
                listener.onAngleChanged(angle, previousAngle);
            }
        }
    }

    public void setPreviousAngle(double previousAngle) {
        this.previousAngle = previousAngle;
    }

    public void setPreviousTiltAngle(double previousTiltAngle) {
        this.previousTiltAngle = previousTiltAngle;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public interface Listener {
        void onAngleChanged(double angle, double previousAngle);
        void onTiltAngleChanged(double angle, double previousAngle);
    }
}
