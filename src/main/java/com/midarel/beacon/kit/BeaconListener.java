/*
 * Callback that receives each scan period's list of reported beacons.
 */
package com.midarel.beacon.kit;

import java.util.ArrayList;

/** Receives the beacons BeaconService found in one scan period. */
interface BeaconListener {
    void onBeaconsFound(ArrayList<Beacon> beaconList);
}
