/*
 * Click handler that forwards a PopupDialog choice on SettingsActivity to toggleEnergySaving,
 * keeping only the activity and dialog given at construction.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class EnergySavingToggleListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    EnergySavingToggleListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Toggles energy saving on the activity first; the dialog closes only after that returns.
        activity.toggleEnergySaving();
        dialog.dismiss();
    }
}
