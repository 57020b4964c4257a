/*
 * Reads a sensor update packet's payload as one sensor-type byte followed by the value bytes.
 */
package com.midarel.beacon.kit.connection;

/** Sensor update (type 64): payload [sensor type][value]. */
public class CmdUpdateSensorResponse extends CmdResponse01 {

    public CmdUpdateSensorResponse(byte[] bytes) {
        super(bytes);
    }

    /** 0 light, 1 temperature, 2 moving state, 3 accelerometer count; -1 when empty. */
    public int getSensorType() {
        return getPayload().length > 0 ? getPayload()[0] & 0xFF : -1;
    }

    /** 2 / 1 / 1 / 3 bytes. */
    public byte[] getSensorValue() {
        // Everything after the first payload byte; the size is clamped at 0, so an empty or
        // one-byte payload gives an empty array.
        byte[] value = new byte[Math.max(getPayload().length - 1, 0)];
        if (value.length > 0) {
            System.arraycopy(getPayload(), 1, value, 0, value.length);
        }
        return value;
    }
}
