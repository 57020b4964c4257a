/*
 * Runs on activity.handler 5000 ms after the DFU opcode write succeeds. It reports -1007 and then
 * restarts the LE scan.
 */
package com.midarel.beaconconfig.ui;

class DfuRescanTask implements Runnable {
    final DfuGattCallback gattCallback;

    DfuRescanTask(DfuGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    @Override public void run() {

        gattCallback.activity.postProgress(-1007, false);
        // 重新开始扫描
        gattCallback.activity.scanLeDevice(true);
    }
}
