package com.midarel.beaconconfig.ui;

import android.util.Log;

class DfuCharUpdateFailedTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuCharUpdateFailedTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The write is not retried and the gatt is already closed.
     */
    @Override public void run() {
        Log.e("DfuActivity", "更新 dfu 特征失败");
    }
}
