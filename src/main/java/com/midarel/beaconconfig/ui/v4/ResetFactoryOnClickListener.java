/*
 * Dialog button handler that sends a factory reset over the app's shared V4 beacon connection,
 * with ResetFactoryWriteCallback receiving the result.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class ResetFactoryOnClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;

    ResetFactoryOnClickListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.app.beaconConnectionV4.resetToFactorySettings(new ResetFactoryWriteCallback(this));
    }
}
