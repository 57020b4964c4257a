/*
 * Runs one GATT session that switches the beacon into DFU mode for DfuActivity. A successful
 * connect starts service discovery. Discovery finds the base service and the DFU characteristic
 * and writes DFU_OPCODE to it. A successful write of that characteristic disconnects, closes the
 * gatt and schedules DfuRescanTask 5000 ms later so the device is found again by scanning. Each
 * step calls postProgress with a negative code, and every failure branch hands a logging task to
 * the UI thread.
 */
package com.midarel.beaconconfig.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

class DfuGattCallback extends BluetoothGattCallback{
    final DfuActivity activity;
    DfuGattCallback(DfuActivity activity) {
        this.activity=activity;
    }


    /**
     * Only writes to DFU_CHAR_UUID move the flow on. A successful write of any other
     * characteristic is ignored, and a failed one only posts DfuUnknownWriteFailedTask without
     * closing the gatt.
     */
    @Override public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        if (status== BluetoothGatt.GATT_SUCCESS){
            if(DfuActivity.DFU_CHAR_UUID.equals(characteristic.getUuid())){
                gatt.disconnect();
                gatt.close();
                // The delay runs on activity.handler, and the gatt is already closed when
                // DfuRescanTask restarts the LE scan through the activity.
                activity.handler.postDelayed(new DfuRescanTask(this), 5000);
            }
        }else {
            // 升级服务失败
            if(DfuActivity.DFU_CHAR_UUID.equals(characteristic.getUuid())){
                gatt.close();
                activity.runOnUiThread(new DfuCharUpdateFailedTask(this));
            }else{
                activity.runOnUiThread(new DfuUnknownWriteFailedTask(this));
            }
        }
    }

    @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Acts only on a successful connect. Disconnects and non-success statuses post nothing,
        // close the gatt and end the sequence here.
        if (status==BluetoothGatt.GATT_SUCCESS){
            if (newState==BluetoothGatt.STATE_CONNECTED){
                // 扫描成功,连接成功，开始进行升级,搜索服务
                Log.e("DfuActivity", "连接成功，开始搜索服务");
                activity.postProgress(-1001, false);
                gatt.discoverServices();
            } else {
                gatt.close();
            }
        } else {
            gatt.close();
        }
    }

    @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 搜索服务成功
            Log.e("DfuActivity", "查找 base 服务");
            activity.postProgress(-1002, false);
            // Either lookup returns null when the device lacks the base service or the DFU
            // characteristic. Each case closes the gatt and ends the sequence with a logged failure.
            BluetoothGattService bluetoothGattService = gatt.getService(DfuActivity.BASE_SERVICE_UUID);
            if (bluetoothGattService != null) {
                Log.e("DfuActivity", "找到 base 服务，查找 dfu 特征");
                activity.postProgress(-1003, false);
                BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService
                                                                                  .getCharacteristic(DfuActivity.DFU_CHAR_UUID);
                if (bluetoothGattCharacteristic != null) {
                    Log.e("DfuActivity", "找到 dfu 特征，写入操作码");
                    activity.postProgress(-1004, false);
                    // setValue only fills the local characteristic. The outcome of
                    // writeCharacteristic arrives later in onCharacteristicWrite, where the
                    // DFU_CHAR_UUID branch continues the sequence.
                    bluetoothGattCharacteristic.setValue(DfuActivity.DFU_OPCODE);
                    gatt.writeCharacteristic(bluetoothGattCharacteristic);
                } else {
                    gatt.close();
                    activity.runOnUiThread(new DfuCharNotFoundTask(this));
                }
            } else {
                // 没有找到服务
                gatt.close();
                activity.runOnUiThread(new DfuBaseServiceNotFoundTask(this));
            }

        } else {
            //升级服务失败
            gatt.close();
            // A failed discovery also ends the sequence, after the gatt is closed.
            activity.runOnUiThread(new DfuSearchFailedTask(this));
        }
    }
}
