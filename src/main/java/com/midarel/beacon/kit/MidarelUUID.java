/*
 * Turns single fields of advertisement bytes into values, returning null where a field's 0xFF byte
 * means there is no reading.
 */
package com.midarel.beacon.kit;

import java.util.Locale;

/** Field parsers shared by the advertisement frames. */
class MidarelUUID {

    /**
     * Upper-case hex of the bytes, so 12 AB 03 gives "12AB03".
     */
    static String parseSN(byte[] bytes) {
        return MidarelUtils.bytesToHex(bytes).toUpperCase(Locale.US);
    }

    /** Unsigned degrees Celsius; 0xFF means no reading. */
    static Integer parseTemperature(byte data) {
        // Read as unsigned, so the byte 0x19 gives 25.
        int t = data & 0xFF;
        return t == 0xFF ? null : t;
    }

    /** lux = 2^(e/16) * ((e%16)*16 + m%16) * 0.045; exponent 0xFF means no reading. */
    static Double parseBrightnessLux(byte mantissa, byte exponent) {
        int e = exponent & 0xFF;
        if (e == 0xFF) {
            return null;
        }
        int m = mantissa & 0xFF;
        // e/16 is integer division and only the low nibble of the mantissa counts. Exponent 0x23
        // with mantissa 0x05 gives 2^2 * (3*16 + 5) * 0.045 = 9.54.
        return Math.pow(2, e / 16) * ((e % 16) * 16 + m % 16) * 0.045;
    }

    static Beacon.MovingState parseMovingState(byte data) {
        return Beacon.MovingState.getMovingState(data & 0xFF);
    }
}
