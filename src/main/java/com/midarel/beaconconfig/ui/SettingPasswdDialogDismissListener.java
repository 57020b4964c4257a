/*
 * Button handler that dismisses the given dialog and does nothing else, so the password screen
 * stays in front with its input intact.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingPasswdDialogDismissListener implements View.OnClickListener {

    final SettingModifyPasswdActivity passwdActivity;
    final PopupDialog dialog;

    SettingPasswdDialogDismissListener(SettingModifyPasswdActivity passwdActivity, PopupDialog dialog) {

        this.passwdActivity = passwdActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
