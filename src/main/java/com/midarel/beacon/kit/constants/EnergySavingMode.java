/*
 * Converts energy saving wire codes to constants: 0 is disabled, 1 is the light sensor mode, and
 * anything else is UNKNOWN.
 */
package com.midarel.beacon.kit.constants;

/** Energy saving modes; the ordinal is the wire code. */
public enum EnergySavingMode {
    DISABLED, LIGHT_SENSOR, UNKNOWN;

    public static EnergySavingMode getEnergySavingMode(int code) {
        if (code < 0 || code >= UNKNOWN.ordinal()) {
            return UNKNOWN;
        }
        return values()[code];
    }
}
