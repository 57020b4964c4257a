package com.midarel.beaconconfig.ui;

import android.util.Log;

class FirmwareCharUpdateFailedTask implements Runnable {
    final FirmwareGattCallback gattCallback;

    FirmwareCharUpdateFailedTask(FirmwareGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The write is not retried and the gatt is already closed.
     */
    @Override public void run() {
        Log.e(FirmwareUpdateActivity.TAG, "更新 dfu 特征失败");
    }
}
