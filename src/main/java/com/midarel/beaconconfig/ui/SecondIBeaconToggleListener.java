/*
 * Click handler pairing a SettingsActivity with the PopupDialog it closes. The clicked view is
 * ignored, so it behaves the same on any button it is set on.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * Runs activity.toggleSecIbeacon() first; the dialog closes only after that call returns.
 */
class SecondIBeaconToggleListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    SecondIBeaconToggleListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSecIbeacon();
        dialog.dismiss();
    }
}
