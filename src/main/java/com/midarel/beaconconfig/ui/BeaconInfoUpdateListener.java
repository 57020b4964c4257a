package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

class BeaconInfoUpdateListener implements BeaconDetailActivity.DetailListener {
    final EddystoneInfoFragment fragment;

    BeaconInfoUpdateListener(EddystoneInfoFragment fragment) {
        this.fragment= fragment;
    }

    @Override public void onRssiChanged(int rssi) {
    }

    /**
     * Replaces the fragment's beacon before refreshing, so the views show the new state. RSSI
     * changes are ignored.
     */
    @Override public void onBeaconUpdated(Beacon beacon) {
        fragment.beacon = beacon;
        fragment.refreshViews();
    }
}
