/*
 * Orders BeaconInfo entries by one criterion chosen at construction: major then minor, accuracy,
 * RSSI, light or battery level. compare unwraps the Beacon from each entry and dispatches on the
 * filter code to one private helper. Each helper returns -1, 0 or 1, and a negative result places
 * the left entry first.
 */
package com.midarel.beaconconfig.util;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.bean.BeaconInfo;

import java.util.Comparator;

/**
 * Casts both arguments to BeaconInfo. Null entries, or entries without a Beacon, compare as
 * equal.
 */
public class SearchBeaconComparator implements Comparator<Object> {

    /**
     * Holds one of the FILTER_ constants. Any other value matches no switch case, so flag stays 0
     * and every pair compares equal.
     */
    private int filter;

    /**
     * Returning 0 for every pair means a stable sort, such as Collections.sort, leaves the list in
     * its current order.
     */
    public static final int FILTER_DEFAULT = 0;
    public static final int FILTER_MAJOR_MINOR = 1;
    public static final int FILTER_DISTANCE = 2;
    public static final int FILTER_RSSI = 3;
    public static final int FILTER_LIGHT = 4;
    public static final int FILTER_BATTERY = 5;

    public SearchBeaconComparator(int sortFilterType) {
        filter = sortFilterType;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;
        BeaconInfo one = (BeaconInfo) lhs;
        BeaconInfo another = (BeaconInfo) rhs;
        if (one != null && another != null) {
            Beacon beaconOne = one.getBeacon();
            Beacon beaconTwo = another.getBeacon();
            if (beaconOne == null || beaconTwo == null) {
                return flag;
            }
            // There is no default branch, so an unrecognised filter falls through with flag still
            // 0.
            switch (filter) {
                case FILTER_DEFAULT:
                    flag = 0;
                    break;
                case FILTER_MAJOR_MINOR:
                    flag = compareMajorMinor(beaconOne, beaconTwo);
                    break;
                case FILTER_DISTANCE:
                    flag = compareDistance(beaconOne, beaconTwo);
                    break;
                case FILTER_RSSI:
                    flag = compareRssi(beaconOne, beaconTwo);
                    break;
                case FILTER_LIGHT:
                    flag = compareLight(beaconOne, beaconTwo);
                    break;
                case FILTER_BATTERY:
                    flag = compareBattery(beaconOne, beaconTwo);
                    break;
            }
        }

        return flag;
    }

    /**
     * Sorts ascending by major, and uses minor only to break ties. For example, (1,5) sorts before
     * (2,0) because the majors differ, and (1,3) sorts before (1,5) because the majors tie and 3 <
     * 5.
     */
    private int compareMajorMinor(Beacon beaconOne, Beacon beaconTwo) {
        int flag = 0;
        if (beaconOne.getMajor() > beaconTwo.getMajor()) {
            flag = 1;
        } else if (beaconOne.getMajor() == beaconTwo.getMajor()) {
            flag = 0;
        } else if (beaconOne.getMajor() < beaconTwo.getMajor()) {
            flag = -1;
        }
        // The minor comparison runs only when the majors are equal, so a minor difference never
        // overrides a major difference.
        if (flag == 0) {
            if (beaconOne.getMinor() > beaconTwo.getMinor()) {
                flag = 1;
            } else if (beaconOne.getMinor() == beaconTwo.getMinor()) {
                flag = 0;
            } else if (beaconOne.getMinor() < beaconTwo.getMinor()) {
                flag = -1;
            }
        }
        return flag;
    }

    /**
     * Sorts ascending by getAccuracy, so the beacon with the smaller value comes first.
     */
    private int compareDistance(Beacon beaconOne, Beacon beaconTwo) {
        int flag = 0;
        if (beaconOne.getAccuracy() > beaconTwo.getAccuracy()) {
            flag = 1;
        } else if (beaconOne.getAccuracy() == beaconTwo.getAccuracy()) {
            flag = 0;
        } else if (beaconOne.getAccuracy() < beaconTwo.getAccuracy()) {
            flag = -1;
        }
        return flag;
    }

    /**
     * The sign is inverted compared with the other helpers, so a higher RSSI sorts first. For
     * example, -50 against -70 takes the greater-than branch and gives -1, placing the -50 beacon
     * before the -70 one.
     */
    private int compareRssi(Beacon beaconOne, Beacon beaconTwo) {
        int flag = 0;
        if (beaconOne.getRssi() < beaconTwo.getRssi()) {
            flag = 1;
        } else if (beaconOne.getRssi() == beaconTwo.getRssi()) {
            flag = 0;
        } else if (beaconOne.getRssi() > beaconTwo.getRssi()) {
            flag = -1;
        }
        return flag;
    }

    /**
     * Descending by light. A value of Double.MAX_VALUE is pushed after the other beacon; two such
     * values compare equal.
     */
    private int compareLight(Beacon beaconOne, Beacon beaconTwo) {
        int flag = 0;
        if (beaconOne.getLight() == Double.MAX_VALUE) {
            flag = beaconTwo.getLight() == Double.MAX_VALUE ? 0 : 1;
        } else if (beaconTwo.getLight() == Double.MAX_VALUE) {
            flag = -1;
        } else if (beaconOne.getLight() < beaconTwo.getLight()) {
            flag = 1;
        } else if (beaconOne.getLight() == beaconTwo.getLight()) {
            flag = 0;
        } else if (beaconOne.getLight() > beaconTwo.getLight()) {
            flag = -1;
        }
        return flag;
    }

    /**
     * Sorts ascending by battery level, so the lowest battery comes first.
     */
    private int compareBattery(Beacon beaconOne, Beacon beaconTwo) {
        int flag = 0;
        if (beaconOne.getBatteryLevel() > beaconTwo.getBatteryLevel()) {
            flag = 1;
        } else if (beaconOne.getBatteryLevel() == beaconTwo.getBatteryLevel()) {
            flag = 0;
        } else if (beaconOne.getBatteryLevel() < beaconTwo.getBatteryLevel()) {
            flag = -1;
        }
        return flag;
    }

}
