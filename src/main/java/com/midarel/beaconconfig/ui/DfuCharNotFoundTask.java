package com.midarel.beaconconfig.ui;

import android.util.Log;

class DfuCharNotFoundTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuCharNotFoundTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The gatt is already closed and no further step runs.
     */
    @Override public void run() {
        Log.e("DfuActivity", "没有找到 dfu 特征，升级失败");
    }
}
