/*
 * Confirm handler that writes the stored secondUuid back into uuidEdit, dismisses the dialog and
 * finishes the screen, dismissing first so the dialog window does not outlive it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondUUIDConfirmListener implements View.OnClickListener {

    final SettingSecondUUIDActivity secondUUIDActivity;
    final PopupDialog dialog;

    SettingSecondUUIDConfirmListener(SettingSecondUUIDActivity secondUUIDActivity,
                                     PopupDialog dialog) {

        this.secondUUIDActivity = secondUUIDActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        secondUUIDActivity.uuidEdit.setText(secondUUIDActivity.secondUuid);
        dialog.dismiss();
        secondUUIDActivity.finish();
    }
}
