/*
 * Removes the DfuService notification through the activity held by the receiver;
 * FirmwareProgressReceiver posts this task 200 ms after an error broadcast.
 */
package com.midarel.beaconconfig.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.midarel.beaconconfig.dfu.DfuService;

class CancelNotificationTask implements Runnable {
    final FirmwareProgressReceiver receiver;

    CancelNotificationTask(FirmwareProgressReceiver receiver) {
        this.receiver= receiver;
    }

    @Override public void run() {
        final NotificationManager manager = (NotificationManager) receiver.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(DfuService.NOTIFICATION_ID);
    }
}
