/*
 * A mutable holder of four radio settings in which UNKNOWN enum values and Integer.MAX_VALUE mark
 * a value as unset. Beacon carries one and copies it field by field when it is parcelled.
 */
package com.midarel.beacon.kit;

import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.TransmitPower;

/**
 * Transmit power, advertising interval, energy saving and measured power of a beacon. The
 * defaults mean "unset": a write keeps the beacon's current value for them.
 */
public class BaseSettings {
    /**
     * UNKNOWN marks each of these enum settings as unset.
     */
    private TransmitPower transmitPower = TransmitPower.UNKNOWN;
    private AdvertisingInterval advertisingInterval = AdvertisingInterval.UNKNOWN;
    private EnergySavingMode energySavingMode = EnergySavingMode.UNKNOWN;
    /**
     * Integer.MAX_VALUE is the unset marker because a real measured power, such as the signed byte
     * -59 read from an iBeacon frame, can be negative or zero.
     */
    private int measuredPower = Integer.MAX_VALUE;

    public TransmitPower getTransmitPower() {
        return transmitPower;
    }

    public void setTransmitPower(TransmitPower transmitPower) {
        this.transmitPower = transmitPower;
    }

    public AdvertisingInterval getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(AdvertisingInterval advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public EnergySavingMode getEnergySavingMode() {
        return energySavingMode;
    }

    public void setEnergySavingMode(EnergySavingMode energySavingMode) {
        this.energySavingMode = energySavingMode;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }
}
