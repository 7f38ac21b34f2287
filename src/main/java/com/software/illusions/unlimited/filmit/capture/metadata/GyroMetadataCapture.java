/*
 * Turns gyroscope and accelerometer readings from the Android sensor service into GyroFrame
 * objects and passes each one to a listener. The constructor looks up the default sensor of each
 * type. start registers this object for both sensors at game rate, and stop unregisters it;
 * destroy calls stop and then drops the listener. Accuracy callbacks store the latest status for
 * each sensor, and onSensorChanged drops events from a sensor whose last reported status is
 * unreliable.
 */
package com.software.illusions.unlimited.filmit.capture.metadata;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.software.illusions.unlimited.filmit.model.GyroFrame;

import java.util.concurrent.TimeUnit;

public class GyroMetadataCapture implements SensorEventListener {

    public interface Listener {
        void onGyroMetadataCaptured(GyroFrame gyroMetadata);
    }

    public final SensorManager sensorManager;
    public final Sensor gyroSensor;
    public final Sensor accelSensor;
    /**
     * Both accuracy fields start at 0, which equals SENSOR_STATUS_UNRELIABLE. Events from a sensor
     * are therefore dropped until its first accuracy callback reports a higher status.
     */
    public int gyroAccuracy;
    public int accelAccuracy;
    public Listener listener;

    public GyroMetadataCapture(Context context, Listener listener) {
        this.listener = listener;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void destroy() {
        stop();
        listener = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.equals(gyroSensor)) {
            gyroAccuracy = accuracy;
        } else if (sensor.equals(accelSensor)) {
            accelAccuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // An event from any other sensor leaves type at 0 and is still turned into a frame and
        // sent.
        int type = 0;
        if (sensorEvent.sensor.equals(gyroSensor)) {
            if (gyroAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                return;
            }
            type = Sensor.TYPE_GYROSCOPE;
        } else if (sensorEvent.sensor.equals(accelSensor)) {
            if (accelAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                return;
            }
            type = Sensor.TYPE_ACCELEROMETER;
        }

        // The timestamp is truncated from nanoseconds to microseconds, so 1,500,999 ns becomes
        // 1,500 µs. values[0..2] are the three axis readings for either sensor type.
        GyroFrame gyroFrame = new GyroFrame(
                TimeUnit.NANOSECONDS.toMicros(sensorEvent.timestamp),
                sensorEvent.values[0],
                sensorEvent.values[1],
                sensorEvent.values[2]
        );
        gyroFrame.setType(type);

        // The field is read once, so the null check and the call use the same reference even if
        // destroy clears the field in between.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onGyroMetadataCaptured(gyroFrame);
        }
    }

    public void start() {
        // Both sensors share this one listener, and onSensorChanged tells their events apart by
        // comparing event.sensor with the stored Sensor objects.
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this, gyroSensor);
        sensorManager.unregisterListener(this, accelSensor);
    }
}
