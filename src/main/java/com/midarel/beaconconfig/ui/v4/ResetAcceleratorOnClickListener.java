/*
 * Dialog button handler that asks the app's shared V4 beacon connection to reset the accelerator
 * count. The result comes back through ResetAcceleratorWriteCallback.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class ResetAcceleratorOnClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;

    ResetAcceleratorOnClickListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.app.beaconConnectionV4.resetAcceleratorCount(new ResetAcceleratorWriteCallback
                (this));
    }
}
