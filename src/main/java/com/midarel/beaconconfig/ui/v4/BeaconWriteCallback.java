/*
 * Receives write results from a MidarelBeaconConnectionV4 connection and posts a failure or
 * success runnable to the activity's UI thread, passing itself along; the failure status code is
 * not forwarded.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class BeaconWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {

    final GoogleAccountProjectsActivity activity;

    BeaconWriteCallback(GoogleAccountProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteFailure(int status) {
        activity.runOnUiThread(new BeaconWriteFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        activity.runOnUiThread(new BeaconWriteSuccessRunnable(this));
    }
}
