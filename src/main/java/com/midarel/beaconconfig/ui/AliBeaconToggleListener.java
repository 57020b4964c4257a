/*
 * Connects a PopupDialog option on SettingsActivity to the activity's toggleAliBeacon, keeping no
 * state beyond the two references it was built with.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class AliBeaconToggleListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    AliBeaconToggleListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Calls toggleAliBeacon() on the activity, then closes the dialog.
        activity.toggleAliBeacon();
        dialog.dismiss();
    }
}
