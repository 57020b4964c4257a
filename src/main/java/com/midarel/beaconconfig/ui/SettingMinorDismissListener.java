/*
 * Dialog button handler that only dismisses the dialog; the minor setting screen stays open with
 * its fields as they are.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingMinorDismissListener implements View.OnClickListener {

    final SettingMinorActivity minorActivity;
    final PopupDialog dialog;

    SettingMinorDismissListener(SettingMinorActivity minorActivity, PopupDialog dialog) {

        this.minorActivity = minorActivity;
        this.dialog = dialog;
    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
