/*
 * Runs on the UI thread when the factory-reset write fails. It reaches the settings activity
 * through the callback chain to show a short failure toast.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ResetFactoryFailureRunnable implements Runnable {
    final ResetFactoryWriteCallback holder;

    ResetFactoryFailureRunnable(ResetFactoryWriteCallback resetFactoryWriteCallback) {
        this.holder = resetFactoryWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(this.holder.holder.activity, this.holder.holder.activity.getString(R
                .string.settings_failure), Toast.LENGTH_SHORT).show();
    }
}
