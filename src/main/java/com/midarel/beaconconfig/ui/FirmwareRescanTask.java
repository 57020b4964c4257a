/*
 * Runs on activity.handler 5000 ms after the DFU opcode write succeeds. It reports -1005 and then
 * turns scanning back on.
 */
package com.midarel.beaconconfig.ui;

class FirmwareRescanTask implements Runnable {
    final FirmwareGattCallback gattCallback;

    FirmwareRescanTask(FirmwareGattCallback gattCallback) {
        this.gattCallback=gattCallback;
    }

    @Override public void run() {

        gattCallback.activity.postProgress(-1005, false);
        // 重新开始扫描
        gattCallback.activity.setScanning(true);
    }
}
