package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

/**
 * Receives a write result and, through runOnUiThread, posts WriteErrorRunnable with the result
 * code or WriteSuccessRunnable. Both close the activity's saving dialog.
 */
class WriteResultCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final SettingsActivity_v4 activity;

    WriteResultCallback(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteFailure(int result) {
        this.activity.runOnUiThread(new WriteErrorRunnable(this, result));
    }

    @Override
    public void onWriteSuccess() {
        this.activity.runOnUiThread(new WriteSuccessRunnable(this));
    }
}
