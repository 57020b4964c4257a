/*
 * Confirms a factory reset from a PopupDialog on SettingsActivity by calling
 * resetToFactorySettings on the activity's midarelApp, then closing the dialog.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class FactoryResetListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    FactoryResetListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Resets the beacon to factory settings before dismissing; if that throws, the dialog stays open.
        activity.midarelApp.resetToFactorySettings();
        dialog.dismiss();
    }
}
