/*
 * Finishes a successful upgrade on screen: the progress dialog closes, the success message appears
 * and the DfuService notification is cancelled. The cancel uses the same NOTIFICATION_ID as
 * CancelNotificationTask.
 */
package com.midarel.beaconconfig.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.dfu.DfuService;

class UpgradeSuccessTask implements Runnable {
    final FirmwareUpdateActivity activity;

    UpgradeSuccessTask(FirmwareUpdateActivity activity) {
        this.activity=activity;
    }

    @Override public void run() {
        activity.progressDialog.dismiss();
        // 升级成功
        activity.showMessage(R.string.upgrade_success);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(DfuService.NOTIFICATION_ID);
    }
}
