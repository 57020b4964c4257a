/*
 * Receives the accelerator-count reset's write result and posts a success or failure runnable
 * through runOnUiThread on the activity held by the originating click listener.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class ResetAcceleratorWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final ResetAcceleratorOnClickListener holder;

    ResetAcceleratorWriteCallback(ResetAcceleratorOnClickListener onClickListener) {
        this.holder = onClickListener;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        // The error code is not passed on.
        this.holder.activity.runOnUiThread(new ResetAcceleratorFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        this.holder.activity.runOnUiThread(new ResetAcceleratorSuccessRunnable(this));
    }
}
