package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

class RssiDiagramListener implements BeaconDetailActivity.DetailListener {

    final RssiDiagramFragment fragment;

    RssiDiagramListener(RssiDiagramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIndexChanged(int index) {
        // index is used directly as the RSSI value. 0 maps to -120, the same rule as in
        // onCreateView.
        if (index == 0) {
            fragment.rssi = -120;
        } else {
            fragment.rssi = index;
        }
    }

    @Override
    public void onBeaconUpdated(Beacon beacon) {
        // do nothing
    }
}
