package com.midarel.beaconconfig.ui;

import android.util.Log;

class FirmwareCharNotFoundTask implements Runnable {
    final FirmwareGattCallback gattCallback;

    FirmwareCharNotFoundTask(FirmwareGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The gatt is already closed and no further step runs.
     */
    @Override public void run() {
        Log.e(FirmwareUpdateActivity.TAG, "没有找到 dfu 特征，升级失败");
    }
}
