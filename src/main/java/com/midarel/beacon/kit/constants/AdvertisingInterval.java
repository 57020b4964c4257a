/*
 * Lists the ten advertising intervals the beacon accepts, each tied to its length in milliseconds,
 * and converts wire codes to constants and constants to milliseconds.
 */
package com.midarel.beacon.kit.constants;

/**
 * Advertising intervals; the ordinal is the wire code (0 = 100 ms).
 */
public enum AdvertisingInterval {
    ADVERTISING_INTERVAL_100(100.0),
    ADVERTISING_INTERVAL_152_5(152.5),
    ADVERTISING_INTERVAL_211_25(211.25),
    ADVERTISING_INTERVAL_318_75(318.75),
    ADVERTISING_INTERVAL_417_5(417.5),
    ADVERTISING_INTERVAL_546_25(546.25),
    ADVERTISING_INTERVAL_760(760.0),
    ADVERTISING_INTERVAL_852_5(852.5),
    ADVERTISING_INTERVAL_1022_5(1022.5),
    ADVERTISING_INTERVAL_1285(1285.0),
    UNKNOWN(null);

    /**
     * Boxed so UNKNOWN can carry null.
     */
    private final Double millis;

    AdvertisingInterval(Double millis) {
        this.millis = millis;
    }

    public static AdvertisingInterval getAdvertisingInterval(int code) {
        // Codes 0 to 9 map by position, so code 3 gives 318.75 ms, while negative codes and codes
        // of 10 or more give UNKNOWN.
        if (code < 0 || code >= UNKNOWN.ordinal()) {
            return UNKNOWN;
        }
        return values()[code];
    }

    /** Interval in milliseconds, or null for UNKNOWN. */
    public static Double getAdvertisingIntervalValue(AdvertisingInterval interval) {
        // A null interval gives null too, the same as UNKNOWN.
        return interval == null ? null : interval.millis;
    }
}
