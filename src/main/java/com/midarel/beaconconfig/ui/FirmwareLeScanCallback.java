/*
 * Scan callback that FirmwareUpdateActivity uses to find its beacon again after the beacon has
 * been switched into DFU mode. Every result is logged, but only the device whose MAC equals
 * activity.beacon's is examined. Its scan record is parsed, and when the parsed file's getPath
 * value equals the fixed UUID string, progress -1006 is reported, scanning stops and scanRetried
 * and dfuDeviceFound are set.
 */
package com.midarel.beaconconfig.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.midarel.beaconconfig.dfu.firmware.FirmwareFile;

class FirmwareLeScanCallback implements BluetoothAdapter.LeScanCallback {

    final FirmwareUpdateActivity activity;
    FirmwareLeScanCallback(FirmwareUpdateActivity activity) {
        this.activity= activity;
    }

    @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.w(FirmwareUpdateActivity.TAG, "mac:" + device.getAddress());

        if (device.getAddress().equals(activity.beacon.getMacAddress())){
            // 找到硬件设备
            Log.e(FirmwareUpdateActivity.TAG,"发现设备 "+device.getAddress());

            FirmwareFile firmwareFile = activity.parseScanRecord(scanRecord);
            Log.e(FirmwareUpdateActivity.TAG,"校验是否为 dfu 设备");
            if (firmwareFile!=null){
                String serviceUuid = firmwareFile.getPath();
                // A null parse result or any other value only logs, so scanning goes on until a
                // matching packet arrives. After a match, scanRetried is true in either case.
                if (serviceUuid!=null&&serviceUuid.equals("00001530-1212-efde-1523-785feabcd123")){
                    Log.e(FirmwareUpdateActivity.TAG,"包含升级服务，找到 dfu 设备,停止扫描，设置重试为 true");
                    activity.postProgress(-1006, false);
                    // 停止扫描
                    activity.setScanning(false);
                    // 找到dfu服务，将重试设置为true
                    if (!activity.scanRetried){
                        activity.scanRetried =true;
                    }

                    activity.dfuDeviceFound = true;
                }else {
                    Log.e(FirmwareUpdateActivity.TAG,
                            "不是 dfu 设备---没有升级服务");
                }
            }else {
                Log.e(FirmwareUpdateActivity.TAG,"不是 dfu 设备---数据包错误");
            }
        }
    }
}
