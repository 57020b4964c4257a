/*
 * Dialog button handler that only dismisses the dialog, leaving the UUID screen open and
 * unchanged.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingUUIDDismissListener implements View.OnClickListener {

    final SettingUUIDActivity uuidActivity;
    final PopupDialog dialog;

    SettingUUIDDismissListener(SettingUUIDActivity uuidActivity, PopupDialog dialog) {

        this.uuidActivity = uuidActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        dialog.dismiss();

    }
}
