/*
 * Ends the password-enabling settings screen on click, first setting result code 312 so that the
 * starting activity receives it in its result callback.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class EnablePasswdCloseListener implements View.OnClickListener {
    final SettingEnablePasswdActivity activity;

    EnablePasswdCloseListener(SettingEnablePasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(312);
        this.activity.finish();
    }
}
