/*
 * Dialog button handler that dismisses the dialog only; the second major screen and its edited
 * values stay as they are.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMajorDismissListener implements View.OnClickListener {

    final SettingSecondMajorActivity secondMajorActivity;
    final PopupDialog dialog;

    SettingSecondMajorDismissListener(SettingSecondMajorActivity secondMajorActivity, PopupDialog dialog) {

        this.secondMajorActivity = secondMajorActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
