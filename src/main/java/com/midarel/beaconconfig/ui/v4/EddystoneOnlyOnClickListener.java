/*
 * Dialog button handler for SettingsActivity_v4. Neither the dialog nor the button index is read,
 * so any button it is set on starts the Eddystone-only write.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

/**
 * On confirmation, writes the Eddystone-only setup through the activity.
 */
class EddystoneOnlyOnClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;

    EddystoneOnlyOnClickListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.writeEddystoneOnly();
    }
}
