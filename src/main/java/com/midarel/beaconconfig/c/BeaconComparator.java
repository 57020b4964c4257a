/*
 * Orders BeaconInfo items by one beacon property, chosen at construction with a
 * SearchBeaconComparator constant. compare unwraps both items to their Beacon and dispatches to
 * one helper. Each helper returns -1, 0 or 1, so a sort puts the side with the smaller result
 * first. A null item, a null beacon or an unrecognised sort field yields 0, which leaves those
 * pairs in their existing order under a stable sort.
 */
package com.midarel.beaconconfig.c;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.util.SearchBeaconComparator;

import java.util.Comparator;

public class BeaconComparator implements Comparator<Object> {

    private int sortField;

    public BeaconComparator(int sortField) {
        this.sortField = sortField;
    }

    /**
     * Ascending by major, then by minor; a beacon missing major or minor sorts before one that has
     * both, and two such beacons compare equal.
     */
    private int compareMajorMinor(Beacon left, Beacon right) {
        int ret = 0;
        if (left.getMajor() != null && left.getMinor() != null) {
            if (right.getMajor() != null && right.getMinor() != null) {
                if (left.getMajor() > right.getMajor()) {
                    ret = 1;
                } else if (left.getMajor() == right.getMajor()) {
                    ret = 0;
                } else if (left.getMajor() < right.getMajor()) {
                    ret = -1;
                }

                // Equal majors fail both the greater and the less test, so ret is still 0 here and
                // the minor decides; 5/2 against 5/7 gives -1.
                if (ret == 0) {
                    if (left.getMinor() > right.getMinor()) {
                        ret = 1;
                    } else if (left.getMinor() == right.getMinor()) {
                        ret = 0;
                    } else if (left.getMinor() < right.getMinor()) {
                        ret = -1;
                    }
                }
            } else {
                ret = 1;
            }
        } else if (right.getMajor() != null && right.getMinor() != null) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Ascending accuracy value, used for the distance sort, so smaller values come first.
     */
    private int compareAccuracy(Beacon left, Beacon right) {
        int ret = 0;
        if (left.getAccuracy() > right.getAccuracy()) {
            ret = 1;
        } else if (left.getAccuracy() == right.getAccuracy()) {
            ret = 0;
        } else if (left.getAccuracy() < right.getAccuracy()) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Descending RSSI: -50 against -70 gives -1, so the stronger signal comes first.
     */
    private int compareRssi(Beacon left, Beacon right) {
        int ret = 0;
        if (left.getRssi() < right.getRssi()) {
            ret = 1;
        } else if (left.getRssi() == right.getRssi()) {
            ret = 0;
        } else if (left.getRssi() > right.getRssi()) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Descending light reading; a beacon with a reading sorts before one without, the reverse of
     * the major/minor rule.
     */
    private int compareLight(Beacon left, Beacon right) {
        int ret = 0;
        if (left.getLight() != null) {
            if (right.getLight() != null) {
                if (left.getLight() < right.getLight()) {
                    ret = 1;
                } else if (left.getLight() == right.getLight()) {
                    ret = 0;
                } else if (left.getLight() > right.getLight()) {
                    ret = -1;
                }
            } else {
                ret = -1;
            }
        } else if (right.getLight() != null) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Ascending battery level, lowest first.
     */
    private int compareBatteryLevel(Beacon left, Beacon right) {
        int ret = 0;
        if (left.getBatteryLevel() > right.getBatteryLevel()) {
            ret = 1;
        } else if (left.getBatteryLevel() == right.getBatteryLevel()) {
            ret = 0;
        } else if (left.getBatteryLevel() < right.getBatteryLevel()) {
            ret = -1;
        }
        return ret;
    }


    @Override
    public int compare(Object lhs, Object rhs) {
        int ret = 0;
        // The casts throw ClassCastException for anything other than BeaconInfo; null passes the
        // cast and is handled below.
        BeaconInfo leftBeaconInfo = (BeaconInfo) lhs;
        BeaconInfo rightBeaconInfo = (BeaconInfo) rhs;

        if (leftBeaconInfo != null && rightBeaconInfo != null) {
            Beacon left = leftBeaconInfo.getBeacon();
            Beacon right = rightBeaconInfo.getBeacon();
            if (left != null && right != null ) {
                switch (sortField) {
                    case SearchBeaconComparator.FILTER_DISTANCE:
                        ret = compareAccuracy(left, right);
                        break;
                    case SearchBeaconComparator.FILTER_RSSI:
                        ret = compareRssi(left, right);
                        break;
                    case SearchBeaconComparator.FILTER_BATTERY:
                        ret = compareBatteryLevel(left, right);
                        break;
                    case SearchBeaconComparator.FILTER_LIGHT:
                        ret = compareLight(left, right);
                        break;
                    case SearchBeaconComparator.FILTER_MAJOR_MINOR:
                        ret = compareMajorMinor(left, right);
                        break;
                }
            }
        }
        return ret;
    }


}
