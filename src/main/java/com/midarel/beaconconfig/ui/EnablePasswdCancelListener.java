/*
 * Cancel handler for SettingEnablePasswdActivity: it closes the hint dialog and then finishes the
 * activity, applying nothing.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class EnablePasswdCancelListener implements View.OnClickListener {
    final SettingEnablePasswdActivity activity;
    final HintDialog dialog;

    EnablePasswdCancelListener(SettingEnablePasswdActivity activity, HintDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
