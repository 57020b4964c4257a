/*
 * Converts transmit power wire codes to levels and levels to dBm, choosing a dBm table by hardware
 * model string. The model A0 offers three levels, models starting with C offer twelve, and every
 * other model, null included, offers eight.
 */
package com.midarel.beacon.kit.constants;

/**
 * Transmit power levels; the ordinal is the wire code. The dBm value of a level depends on the
 * hardware model.
 */
public enum TransmitPower {
    LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5, LEVEL6, LEVEL7, LEVEL8, LEVEL9, LEVEL10, LEVEL11,
    UNKNOWN;

    private static final int[] A0_DBM = {-23, -6, 0};
    private static final int[] B0_DBM = {-30, -20, -16, -12, -8, -4, 0, 4};
    private static final int[] C0_DBM = {-40, -36, -32, -30, -20, -16, -12, -8, -4, 0, 3, 4};
    /** C0 levels up to this one are "micro" levels. */
    private static final int C0_LAST_MICRO = 2;

    public static TransmitPower getTransmitPower(int code) {
        // Codes 0 to 11 map by position; anything else is UNKNOWN.
        if (code < 0 || code >= UNKNOWN.ordinal()) {
            return UNKNOWN;
        }
        return values()[code];
    }

    private static int[] table(String model) {
        if ("A0".equals(model)) {
            return A0_DBM;
        }
        if (model != null && model.startsWith("C")) {
            return C0_DBM;
        }
        return B0_DBM;
    }

    /** dBm of the level on the given model, or null when unknown or not offered by the model. */
    public static Integer getTransmitPowerValue(TransmitPower power, String model) {
        int[] dbm = table(model);
        // A level beyond the model's table gives null: LEVEL5 has no entry on A0 but is -4 dBm on
        // B0, and UNKNOWN, ordinal 12, is past every table.
        if (power == null || power.ordinal() >= dbm.length) {
            return null;
        }
        return dbm[power.ordinal()];
    }

    public static Boolean isMicroTX(TransmitPower power, String model) {
        // Micro levels exist only on the exact model C0, unlike the dBm table that any C model
        // uses; LEVEL2, at -32 dBm, is the highest of them.
        return power != null && power != UNKNOWN && "C0".equals(model) && power.ordinal() <= C0_LAST_MICRO;
    }
}
