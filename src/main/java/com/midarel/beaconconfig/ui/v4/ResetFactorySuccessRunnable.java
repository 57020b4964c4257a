/*
 * Runs on the UI thread when the factory reset succeeds. It shows a success toast and then
 * finishes the settings activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ResetFactorySuccessRunnable implements Runnable {
    final ResetFactoryWriteCallback holder;

    ResetFactorySuccessRunnable(ResetFactoryWriteCallback resetFactoryWriteCallback) {
        this.holder = resetFactoryWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(this.holder.holder.activity, this.holder.holder.activity.getString(R
                .string.settings_success), Toast.LENGTH_SHORT).show();
        // Closes the screen, because the values it showed were set before the reset.
        this.holder.holder.activity.finish();
    }
}
