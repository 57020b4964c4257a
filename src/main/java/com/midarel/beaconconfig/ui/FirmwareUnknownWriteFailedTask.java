/*
 * Logs a failed write to a characteristic other than the DFU one. FirmwareGattCallback posts it to
 * the UI thread, and nothing else follows.
 */
package com.midarel.beaconconfig.ui;

import android.util.Log;

class FirmwareUnknownWriteFailedTask implements Runnable {
    final FirmwareGattCallback gattCallback;

    FirmwareUnknownWriteFailedTask(FirmwareGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    @Override public void run() {
        Log.e(FirmwareUpdateActivity.TAG, "写未知特征失败");
    }
}
