/*
 * Close-button handler that sets result code 312 before finishing the password screen, since a
 * result set after finish no longer reaches the caller.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingPasswdCloseListener implements View.OnClickListener {

    final SettingModifyPasswdActivity passwdActivity;

    SettingPasswdCloseListener(SettingModifyPasswdActivity passwdActivity) {

        this.passwdActivity = passwdActivity;

    }

    public void onClick(View view) {

        passwdActivity.setResult(312);
        passwdActivity.finish();

    }
}
