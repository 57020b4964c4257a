/*
 * Closes the major screen's hint dialog and nothing more; the activity keeps running and no result
 * is set.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class MajorDismissListener implements View.OnClickListener {
    final SettingMajorActivity activity;
    final HintDialog dialog;

    MajorDismissListener(SettingMajorActivity activity, HintDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
