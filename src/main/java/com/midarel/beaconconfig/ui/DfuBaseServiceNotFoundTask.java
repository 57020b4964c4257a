package com.midarel.beaconconfig.ui;

import android.util.Log;

class DfuBaseServiceNotFoundTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuBaseServiceNotFoundTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    /**
     * Only logs. The gatt is already closed and no further step runs.
     */
    @Override public void run() {
        //没有找到base
        Log.e("DfuActivity", "没有找到 base 服务，升级失败");
    }
}
