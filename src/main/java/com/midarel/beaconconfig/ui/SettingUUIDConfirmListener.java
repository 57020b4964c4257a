/*
 * Confirm handler that puts the stored uuid back into uuidEdit, dismisses the dialog and then
 * finishes the UUID screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingUUIDConfirmListener implements View.OnClickListener {

    final SettingUUIDActivity uuidActivity;
    final PopupDialog dialog;

    SettingUUIDConfirmListener(SettingUUIDActivity uuidActivity, PopupDialog dialog) {

        this.uuidActivity = uuidActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        uuidActivity.uuidEdit.setText(uuidActivity.uuid);
        dialog.dismiss();
        uuidActivity.finish();
    }
}
