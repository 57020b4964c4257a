/*
 * Cancel-button handler for a password screen dialog; it only dismisses the dialog and leaves the
 * activity running.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingPasswdCancelListener implements View.OnClickListener {

    final SettingModifyPasswdActivity passwdActivity;
    final PopupDialog dialog;

    SettingPasswdCancelListener(SettingModifyPasswdActivity passwdActivity, PopupDialog dialog) {

        this.passwdActivity = passwdActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
