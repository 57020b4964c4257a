/*
 * Closes the check-list settings screen on click, setting result code 312 before finish() so that
 * the caller's result callback receives it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class CheckListCancelListener implements View.OnClickListener {
    final SettingCheckListActivity activity;

    CheckListCancelListener(SettingCheckListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(312);
        this.activity.finish();
    }
}
