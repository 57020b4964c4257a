/*
 * Builds a lowercase resource path from a sensor id, so "ABC1" becomes "beacons/3!abc1"; a null id
 * stays null.
 */
package com.midarel.beaconconfig.c;

public class BeaconPath {
    public static String toBeaconPath(String sensorId) {
        if(sensorId == null)
            return null;
        String beaconPath = String.format("beacons/3!%s", sensorId);
        return beaconPath.toLowerCase();
    }
}
