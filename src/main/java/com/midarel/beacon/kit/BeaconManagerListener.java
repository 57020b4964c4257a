package com.midarel.beacon.kit;

/** Listener of new, gone and periodically updated beacons. */
public interface BeaconManagerListener extends MidarelBeaconManager.BeaconManagerListener {
}
