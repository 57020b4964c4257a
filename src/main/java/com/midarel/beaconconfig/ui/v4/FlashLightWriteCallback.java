/*
 * Receives the flash-light command's write result and posts a success or failure toast runnable
 * through runOnUiThread on the activity held by the originating click listener.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beacon.kit.MidarelBeaconConnectionV4;

class FlashLightWriteCallback implements MidarelBeaconConnectionV4.WriteCallback {
    final FlashLightOnClickListener holder;

    FlashLightWriteCallback(FlashLightOnClickListener flashLightOnClickListener) {
        this.holder = flashLightOnClickListener;
    }

    @Override
    public void onWriteFailure(int errorCode) {
        // The error code is dropped, so every failure shows the same message.
        this.holder.activity.runOnUiThread(new FlashLightFailureRunnable(this));
    }

    @Override
    public void onWriteSuccess() {
        this.holder.activity.runOnUiThread(new FlashLightSuccessRunnable(this));
    }
}
