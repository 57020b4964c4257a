/*
 * Button handler that dismisses the dialog and then finishes the password screen without setting a
 * result, unlike the close handler that returns code 312.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingPasswdDismissFinishListener implements View.OnClickListener {

    final SettingModifyPasswdActivity passwdActivity;
    final PopupDialog dialog;

    SettingPasswdDismissFinishListener(SettingModifyPasswdActivity passwdActivity, PopupDialog dialog) {

        this.passwdActivity = passwdActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();
        passwdActivity.finish();

    }
}
