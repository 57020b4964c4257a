/*
 * Dialog button handler that sets SettingsActivity_v4's eidSwitch back to eidEnabled. It raises
 * suppressEidListener first so the activity's switch listener can read the flag.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

/**
 * Puts eidSwitch back to the stored eidEnabled state.
 */
class RevertEidSwitchListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;

    RevertEidSwitchListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before setChecked, because setChecked calls the switch's change listener
        // synchronously whenever the state changes.
        this.activity.suppressEidListener = true;
        // If the switch already matches eidEnabled, no change event fires and suppressEidListener
        // stays true.
        this.activity.eidSwitch.setChecked(this.activity.eidEnabled);
    }
}
