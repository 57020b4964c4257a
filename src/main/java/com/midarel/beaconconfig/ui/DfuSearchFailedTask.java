package com.midarel.beaconconfig.ui;

import android.util.Log;

class DfuSearchFailedTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuSearchFailedTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The gatt is already closed and no further step runs.
     */
    @Override public void run() {
        Log.e("DfuActivity", "搜索服务失败，升级失败");
    }
}
