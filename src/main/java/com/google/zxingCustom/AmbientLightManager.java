/*
 * Drives the camera torch from the device's light sensor while scanning. start keeps the
 * CameraManager and registers this listener for the default light sensor. Each reading then
 * reaches onSensorChanged, which switches the torch through that manager. stop unregisters the
 * listener and drops both references; when start found no sensor, stop leaves the fields as they
 * are.
 */
package com.google.zxingCustom;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.zxingCustom.camera.CameraManager;

/**
 * Watches the light sensor while scanning and turns the torch on when it gets too dark to read a
 * code, and off again once it is bright. Devices without a light sensor are left alone.
 */
final class AmbientLightManager implements SensorEventListener {

    /**
     * The gap between the two thresholds is a dead band: a reading such as 200 lux matches neither
     * branch, so the torch keeps its last state and does not flicker around a single threshold.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Activity activity;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    AmbientLightManager(Activity activity) {
        this.activity = activity;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            cameraManager = null;
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float ambientLightLux = sensorEvent.values[0];
        // stop clears cameraManager, so a reading that still reaches this listener afterwards does
        // not touch the camera.
        if (cameraManager != null) {
            if (ambientLightLux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
}
