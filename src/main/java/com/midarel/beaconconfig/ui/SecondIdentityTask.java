/*
 * After a secondary major/minor write, on resultCode 0 copies the beacon's second major and minor
 * into the activity and calls onSaveSucceeded; otherwise calls showSaveFailed.
 */
package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.Beacon;

class SecondIdentityTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;
    final Beacon beacon;

    SecondIdentityTask(SettingsActivity activity, int resultCode, Beacon beacon) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            // The values come back from the Beacon object, not from any input field.
            activity.secondMajor = beacon.getSecondMajor();
            activity.secondMinor = beacon.getSecondMinor();
            activity.onSaveSucceeded();
        } else {
            activity.showSaveFailed();
        }
    }
}
