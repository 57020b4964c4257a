/*
 * Click handler for a PopupDialog button: it turns off the password through the settings
 * activity's application object, then closes that dialog.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class PasswordDisableListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    PasswordDisableListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Disables the password before dismissing; if that throws, the dialog stays open.
        activity.midarelApp.disablePassword();
        dialog.dismiss();
    }
}
