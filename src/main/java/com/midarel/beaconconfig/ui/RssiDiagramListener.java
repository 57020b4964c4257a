package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

class RssiDiagramListener implements BeaconDetailActivity.DetailListener {

    final RssiDiagramFragment fragment;

    RssiDiagramListener(RssiDiagramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRssiChanged(int rssi) {
        // An rssi of 0 maps to -120, the same rule as in
        // onCreateView.
        if (rssi == 0) {
            fragment.rssi = -120;
        } else {
            fragment.rssi = rssi;
        }
    }

    @Override
    public void onBeaconUpdated(Beacon beacon) {
        // do nothing
    }
}
