/*
 * Reports the phone's heading from the orientation sensor to one registered OnOrientationListener.
 * start looks up the sensor service and registers this object at UI rate, and stop unregisters it.
 * onSensorChanged forwards the first axis value only when it has moved more than one degree from
 * the last reported value.
 */
package com.garvalin.maternalaid.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听(指南针)，回调手机朝向 0-360 度
 */
public class MyOrientationListener implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Holds the last heading passed on. It starts at 0, so the first reading is reported only if
     * it is more than 1 degree away from 0.
     */
    private float lastX;

    private OnOrientationListener onOrientationListener;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    // 开始
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获得方向传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // 注册
        if (sensor != null) {
            // If the device has no orientation sensor, nothing is registered and the callback
            // never fires.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // 停止检测
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 接受方向感应器的类型
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // 这里我们可以得到数据，然后根据需要来处理
            float x = event.values[SensorManager.DATA_X];

            // 比上次通知的朝向变化超过1度才通知
            if (Math.abs(x - lastX) > 1.0) {
                if (onOrientationListener != null) {
                    onOrientationListener.onOrientationChanged(x);
                }
                // lastX moves only when a change is reported, even if no listener is set, so small
                // drifts add up. Readings 10.0, 10.6 and 11.2 report 10.0 and then 11.2. A move
                // from 359.5 to 0.2 counts as a 359.3-degree change and is reported.
                lastX = x;
            }
        }
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
