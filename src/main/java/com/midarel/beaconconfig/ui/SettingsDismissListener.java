/*
 * Dialog button handler that dismisses the popup without reading its input, so no write permission
 * is requested.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingsDismissListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;
    final PopupDialog dialog;

    SettingsDismissListener(SettingsActivity settingsActivity, PopupDialog dialog) {

        this.settingsActivity = settingsActivity;
        this.dialog = dialog;

    }

    public void onClick(View v) {

        dialog.dismiss();

    }

}
