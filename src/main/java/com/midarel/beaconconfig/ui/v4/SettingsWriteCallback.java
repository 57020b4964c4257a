package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

/**
 * Receives the result of writing the settings and posts a runnable through runOnUiThread, which
 * calls the activity's onSaveSuccess or onSaveFailure.
 */
class SettingsWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final SettingsActivity_v4 activity;

    SettingsWriteCallback(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        // The error code is not forwarded to onSaveFailure.
        this.activity.runOnUiThread(new ShowFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        this.activity.runOnUiThread(new ShowSuccessRunnable(this));
    }
}
