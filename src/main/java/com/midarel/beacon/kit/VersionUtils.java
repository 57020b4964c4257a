/*
 * Answers which features a beacon supports from its hardware model name and firmware version
 * string, both read from the Beacon on every call. Version tests go through atLeast, which
 * compares strings lexicographically. Model tests go through isModel, which needs an exact,
 * case-sensitive match. The feature checks combine the two.
 */
package com.midarel.beacon.kit;

/** Feature tests by hardware model and firmware version (compared as text, inclusive). */
public class VersionUtils {

    /**
     * A missing firmware version fails every test. Lexicographic order means "4.0.1" is at least
     * "4.0", because it is longer with an equal prefix, and "3.9" is not.
     */
    private static boolean atLeast(Beacon beacon, String version) {
        return beacon.getFirmwareVersion() != null && beacon.getFirmwareVersion().compareTo(version) >= 0;
    }

    /**
     * A null model name never matches, since equals(null) is false for every listed name.
     */
    private static boolean isModel(Beacon beacon, String... models) {
        for (String model : models) {
            if (model.equals(beacon.getHardwareModelName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAbove2_3(Beacon beacon) {
        return atLeast(beacon, "2.3");
    }

    public static boolean isAbove3_0(Beacon beacon) {
        return atLeast(beacon, "3.0");
    }

    public static boolean isAbove3_1(Beacon beacon) {
        return atLeast(beacon, "3.1");
    }

    public static boolean isAbove4_0(Beacon beacon) {
        return atLeast(beacon, "4.0");
    }

    public static boolean isNoSensor(Beacon beacon) {
        return isModel(beacon, "A0");
    }

    /** Temperature and light, no accelerometer. */
    public static boolean isTwoSensors(Beacon beacon) {
        return isModel(beacon, "C1", "C8");
    }

    public static boolean isSupportInfoInBroadcast(Beacon beacon) {
        return isAbove3_0(beacon);
    }

    public static boolean isSupportPreventTamper(Beacon beacon) {
        return isModel(beacon, "A0", "B0", "C0", "C1", "C8");
    }

    public static boolean isSupportPreventSquatter(Beacon beacon) {
        String fw = beacon.getFirmwareVersion();
        // Before 4.0, support is limited to exact versions: B0 on "2.3" passes but B0 on "3.1"
        // fails. Any model from "4.0" on passes.
        return (isModel(beacon, "B0") && ("2.3".equals(fw) || "3.0".equals(fw)))
                || (isModel(beacon, "C0") && ("3.0".equals(fw) || "3.1".equals(fw)))
                || isAbove4_0(beacon);
    }

    public static boolean isSupportEnergySavingMode(Beacon beacon) {
        return isModel(beacon, "B0");
    }

    public static boolean isSupportEID(Beacon beacon) {
        return isAbove4_0(beacon);
    }
}
