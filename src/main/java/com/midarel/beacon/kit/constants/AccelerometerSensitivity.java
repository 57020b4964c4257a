/*
 * Converts accelerometer sensitivity wire codes to constants and back, with UNKNOWN standing for
 * any code outside 0 to 3.
 */
package com.midarel.beacon.kit.constants;

/** Accelerometer sensitivities; the ordinal is the wire code. */
public enum AccelerometerSensitivity {
    DISABLED, MIN, MEDIUM, MAX, UNKNOWN;

    public static AccelerometerSensitivity getAccleromerterSensitivity(int code) {
        if (code < 0 || code >= UNKNOWN.ordinal()) {
            return UNKNOWN;
        }
        return values()[code];
    }

    public static int getAccelerometerSensitivityValue(AccelerometerSensitivity sensitivity) {
        // Null is sent as UNKNOWN's ordinal 4, a code the lookup above maps back to UNKNOWN.
        return sensitivity == null ? UNKNOWN.ordinal() : sensitivity.ordinal();
    }
}
