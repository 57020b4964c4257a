package com.midarel.beaconconfig.ui;

import android.util.Log;

class FirmwareSearchFailedTask implements Runnable {
    final FirmwareGattCallback gattCallback;

    FirmwareSearchFailedTask(FirmwareGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The gatt is already closed and no further step runs.
     */
    @Override public void run() {
        Log.e(FirmwareUpdateActivity.TAG, "搜索服务失败，升级失败");
    }
}
