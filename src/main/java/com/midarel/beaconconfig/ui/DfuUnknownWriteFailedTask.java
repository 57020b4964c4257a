/*
 * Logs a failed write to a characteristic other than the DFU one. DfuGattCallback posts it to the
 * UI thread, and nothing else follows.
 */
package com.midarel.beaconconfig.ui;

import android.util.Log;

class DfuUnknownWriteFailedTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuUnknownWriteFailedTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    @Override public void run() {
        Log.e("DfuActivity", "写未知特征失败");
    }
}
