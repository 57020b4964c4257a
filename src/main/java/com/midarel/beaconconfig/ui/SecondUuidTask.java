/*
 * For the secondary proximity UUID: on resultCode 0 stores the beacon's second UUID in secondUuid
 * and calls onSaveSucceeded, otherwise calls showSaveFailed.
 */
package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

class SecondUuidTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;
    final Beacon beacon;

    SecondUuidTask(SettingsActivity activity, int resultCode, Beacon beacon) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            // Stored before onSaveSucceeded runs, so that call can see the new value.
            activity.secondUuid = beacon.getSecondProximityUUID();
            activity.onSaveSucceeded();
        } else {
            activity.showSaveFailed();
        }
    }
}
