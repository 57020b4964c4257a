/*
 * Receives DfuService broadcasts and passes each int in EXTRA_DATA to activity.updateProgress. The
 * progress action sends it as a normal step and the error action as an error. Actions other than
 * these two are ignored.
 */
package com.midarel.beaconconfig.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class FirmwareProgressReceiver extends BroadcastReceiver {
    final FirmwareUpdateActivity activity;

    FirmwareProgressReceiver(FirmwareUpdateActivity activity) {
        this.activity=activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.midarel.android.broadcast.dfu.BROADCAST_PROGRESS".equals(action)) {
            // A missing extra reads as 0.
            final int type = intent.getIntExtra("com.midarel.android.extra.dfu.EXTRA_DATA", 0);
            activity.updateProgress(type, false);

        } else if ("com.midarel.android.broadcast.dfu.BROADCAST_ERROR".equals(action)) {
            final int error = intent.getIntExtra("com.midarel.android.extra.dfu.EXTRA_DATA", 0);
            // After an error is shown, CancelNotificationTask removes the DFU notification 200 ms
            // later.
            activity.updateProgress(error, true);

            // 延迟取消通知
            new Handler().postDelayed(new CancelNotificationTask(this), 200);
        }
    }
}
