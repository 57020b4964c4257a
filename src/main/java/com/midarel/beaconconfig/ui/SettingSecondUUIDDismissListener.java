/*
 * Dialog button handler that dismisses the dialog and nothing more; the second UUID screen stays
 * open with whatever text uuidEdit holds.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondUUIDDismissListener implements View.OnClickListener {

    final SettingSecondUUIDActivity secondUUIDActivity;
    final PopupDialog dialog;

    SettingSecondUUIDDismissListener(SettingSecondUUIDActivity secondUUIDActivity,
                                     PopupDialog dialog) {

        this.secondUUIDActivity = secondUUIDActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
