/*
 * Finishes the major-value settings screen, first setting result code 312 so the caller's result
 * callback receives it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class MajorCloseListener implements View.OnClickListener {
    final SettingMajorActivity activity;

    MajorCloseListener(SettingMajorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setResult(312);
        this.activity.finish();
    }
}
