/*
 * Carries the sensor settings a caller wants to write to a beacon: the temperature and light
 * sampling intervals and the accelerometer sensitivity. They are exposed as plain getters and
 * setters that store values unchecked.
 */
package com.midarel.beacon.kit;

import com.midarel.beacon.kit.constants.AccelerometerSensitivity;

/**
 * Sensor sampling intervals in ms (0 = off) and accelerometer sensitivity. The defaults mean
 * "unset": a write keeps the beacon's current value for them.
 */
public class SensorSettings {
    /**
     * -2 marks both intervals as unset. Because the setters accept any int, passing -2 back later
     * also reads as unset, while 0 switches the sensor off.
     */
    private int temperatureSamplingInterval = -2;
    private int lightSamplingInterval = -2;
    private AccelerometerSensitivity accelerometerSensitivity = AccelerometerSensitivity.UNKNOWN;

    public int getTemperatureSamplingInterval() {
        return temperatureSamplingInterval;
    }

    public void setTemperatureSamplingInterval(int temperatureSamplingInterval) {
        this.temperatureSamplingInterval = temperatureSamplingInterval;
    }

    public int getLightSamplingInterval() {
        return lightSamplingInterval;
    }

    public void setLightSamplingInterval(int lightSamplingInterval) {
        this.lightSamplingInterval = lightSamplingInterval;
    }

    public AccelerometerSensitivity getAccelerometerSensitivity() {
        return accelerometerSensitivity;
    }

    public void setAccelerometerSensitivity(AccelerometerSensitivity accelerometerSensitivity) {
        this.accelerometerSensitivity = accelerometerSensitivity;
    }
}
