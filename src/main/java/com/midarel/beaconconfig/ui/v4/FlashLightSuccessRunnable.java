/*
 * Runs on the UI thread when the flash-light command write succeeds. It reaches the settings
 * activity through the callback and click-listener chain to show a short success toast.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class FlashLightSuccessRunnable implements Runnable {
    final FlashLightWriteCallback holder;

    FlashLightSuccessRunnable(FlashLightWriteCallback flashLightWriteCallback) {
        this.holder = flashLightWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(this.holder.holder.activity, this.holder.holder.activity.getString(R
                .string.settings_success), Toast.LENGTH_SHORT).show();
    }
}
