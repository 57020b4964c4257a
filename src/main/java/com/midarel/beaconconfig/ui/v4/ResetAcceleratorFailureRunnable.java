/*
 * Runs on the UI thread when the accelerator-count reset write fails. It reaches the settings
 * activity through the callback and click-listener chain to show a failure toast.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ResetAcceleratorFailureRunnable implements Runnable {
    final ResetAcceleratorWriteCallback holder;

    ResetAcceleratorFailureRunnable(ResetAcceleratorWriteCallback resetAcceleratorWriteCallback) {
        this.holder = resetAcceleratorWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(this.holder.holder.activity, this.holder.holder.activity.getString(R
                .string.settings_failure), Toast.LENGTH_SHORT).show();
    }
}
