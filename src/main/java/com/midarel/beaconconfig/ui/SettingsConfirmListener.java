/*
 * Confirm handler that passes the text typed into the popup dialog to the application's
 * requestWritePermission and then closes the dialog; the text is read before dismissal.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingsConfirmListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;
    final PopupDialog dialog;

    SettingsConfirmListener(SettingsActivity settingsActivity, PopupDialog dialog) {

        this.settingsActivity = settingsActivity;
        this.dialog = dialog;

    }

    public void onClick(View v) {

        settingsActivity.application.requestWritePermission(dialog.getInputText());
        dialog.dismiss();

    }
}
