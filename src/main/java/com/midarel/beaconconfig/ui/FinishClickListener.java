/*
 * Closes the message dialog, disconnects the app-wide beacon connection and then finishes
 * FirmwareUpdateActivity, so the connection is dropped before the screen closes.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final FirmwareUpdateActivity activity;

    FinishClickListener(FirmwareUpdateActivity activity) {
        this.activity=activity;
    }

    @Override public void onClick(View v) {
        activity.messageDialog.dismiss();
        // 关闭ble断开连接
        activity.app.beaconConnection.disconnect();
        activity.finish();
    }
}
