package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

/**
 * Replaces the fragment's beacon and redraws its fields. RSSI changes are ignored.
 */
class BeaconInfoListener implements BeaconDetailActivity.DetailListener {

    final BeaconInfoFragment owner;

    BeaconInfoListener(BeaconInfoFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onRssiChanged(int rssi) {
        // do nothing
    }

    @Override
    public void onBeaconUpdated(Beacon beacon) {
        owner.beacon = beacon;
        owner.refreshInfo();
    }
}
