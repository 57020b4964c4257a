/*
 * Receives the result of a write through the beacon connection's WriteCallback and moves it onto
 * EidRegisterActivity's UI thread as a failure or success runnable.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class EidWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final EidRegisterActivity activity;

     EidWriteCallback(EidRegisterActivity eidRegisterActivity) {
        activity = eidRegisterActivity;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        // runOnUiThread runs the runnable at once if already on the UI thread, and otherwise posts
        // it; the error code is not handed on.
        activity.runOnUiThread(new EidWriteFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        activity.runOnUiThread(new EidWriteSuccessRunnable(this));
    }
}
