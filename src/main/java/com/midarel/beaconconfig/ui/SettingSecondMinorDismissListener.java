/*
 * Dialog button handler that only dismisses the dialog; the second minor screen stays open and
 * nothing is written back.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMinorDismissListener implements View.OnClickListener {

    final SettingSecondMinorActivity secondMinorActivity;
    final PopupDialog dialog;

    SettingSecondMinorDismissListener(SettingSecondMinorActivity secondMinorActivity, PopupDialog dialog) {

        this.secondMinorActivity = secondMinorActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
