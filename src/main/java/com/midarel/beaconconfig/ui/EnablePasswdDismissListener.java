/*
 * Dismisses the hint dialog shown by the password-enabling screen and nothing more. Only the
 * dialog is touched, so the screen stays open and no result is set.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class EnablePasswdDismissListener implements View.OnClickListener {
    final SettingEnablePasswdActivity activity;
    final HintDialog dialog;

    EnablePasswdDismissListener(SettingEnablePasswdActivity activity, HintDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
