/*
 * Dialog button handler that sends the flash-light command over the app's shared V4 beacon
 * connection. The write result comes back through a new FlashLightWriteCallback.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class FlashLightOnClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;

    FlashLightOnClickListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.app.beaconConnectionV4.flashLightWitCommand((byte) -52, 1,
                new FlashLightWriteCallback(this));
    }
}
