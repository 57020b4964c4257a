/*
 * Receives the factory reset's write result and posts a success or failure runnable through
 * runOnUiThread on the activity held by the originating click listener.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class ResetFactoryWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final ResetFactoryOnClickListener holder;

    ResetFactoryWriteCallback(ResetFactoryOnClickListener resetFactoryOnClickListener) {
        this.holder = resetFactoryOnClickListener;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        // The error code is dropped, and every failure shows the same toast.
        this.holder.activity.runOnUiThread(new ResetFactoryFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        this.holder.activity.runOnUiThread(new ResetFactorySuccessRunnable(this));
    }
}
