/*
 * Receives the result of a connection write and posts the matching success or failure runnable
 * through the activity's runOnUiThread, so the dialog or toast is built on the UI thread.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class ConnectionWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final SettingsActivity_v4 activity;

    ConnectionWriteCallback(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        this.activity.runOnUiThread(new ConnectionFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        this.activity.runOnUiThread(new ConnectionSuccessRunnable(this));
    }
}
