/*
 * Confirm handler that closes the dialog and then finishes the password screen; dismissing first
 * keeps the dialog window from outliving its activity.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingPasswdConfirmListener implements View.OnClickListener {

    final SettingModifyPasswdActivity passwdActivity;
    final PopupDialog dialog;

    SettingPasswdConfirmListener(SettingModifyPasswdActivity passwdActivity, PopupDialog dialog) {

        this.passwdActivity = passwdActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();
        passwdActivity.finish();
    }
}
