/*
 * Pairs a beacon with the millisecond time it was last seen.
 */
package com.midarel.beacon.kit;

/** A beacon and the time (ms) it was last seen. */
class BeaconCacheEntry {
    Beacon beacon;
    long time;

    BeaconCacheEntry(Beacon beacon, long time) {
        this.beacon = beacon;
        this.time = time;
    }
}
