/*
 * Click handler that only closes the activity's messageDialog. Unlike FinishClickListener, it
 * leaves the BLE connection and the activity open.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final FirmwareUpdateActivity activity;
    DismissDialogClickListener(FirmwareUpdateActivity activity) {
        this.activity= activity;
    }

    @Override public void onClick(View v) {
        activity.messageDialog.dismiss();
    }
}
