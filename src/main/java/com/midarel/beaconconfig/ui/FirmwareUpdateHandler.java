/*
 * Handles FirmwareUpdateActivity's messages for loading the firmware list, unpacking the firmware
 * and starting DfuService. It works only through fields and methods of the activity. The last step
 * hands the beacon MAC, firmwarePath and firmwareUri to DfuService as intent extras.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.JsonUtils;
import com.midarel.beaconconfig.dfu.DfuService;

class FirmwareUpdateHandler extends Handler {
    final FirmwareUpdateActivity activity;
    FirmwareUpdateHandler(FirmwareUpdateActivity activity) {
        this.activity= activity;
    }

    /**
     * what 0: the firmware list has been fetched into firmwareListJson. 1: start DFU. 2: DFU device
     * found, so start DfuService. Other values do nothing.
     */
    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            // 更新数据列表
            case 0:
                // 数据提取任务结束，关闭进度框
            {
                // The loading dialog closes first, whether or not the list arrived.
                activity.loadingDialog.dismiss();
                // Parsed only after the dialog closes. firmwareListJson must be set before message 0
                // is sent.
                if (activity.firmwareListJson == null) {
                    Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
                }
                activity.firmwareVersions = JsonUtils.parseFirmwareList(activity.firmwareListJson);
                // populateVersions reads firmwareVersions, so it has to come after the parse.
                activity.populateVersions();
            }
            break;
            case 1:
                // 升级任务开始
                activity.progressDialog.setTitle(activity.getString(R.string.preparing));
                // 启动dfu升级任务
                activity.unzipFirmware();
                break;
            case 2:
            {
                // 找到dfu设备，启动dfu升级服务
                Log.e(FirmwareUpdateActivity.TAG, "接收SCAN_DFU_FINISH消息");
                Log.e(FirmwareUpdateActivity.TAG, "找到 dfu 设备，开始升级");
                // firmwarePath and firmwareUri must already be set when message 2 arrives, because
                // they are read only here.
                Intent intent = new Intent(activity.context, DfuService.class);
                intent.putExtra("com.midarel.android.extra.dfu.EXTRA_DEVICE_ADDRESS",
                        activity.beacon.getMacAddress());
                intent.putExtra("com.midarel.android.extra.dfu.EXTRA_FILE_PATH", activity.firmwarePath);
                intent.putExtra("com.midarel.android.extra.dfu.EXTRA_FILE_URI", activity.firmwareUri);
                activity.startService(intent);
            }
            default:

                break;
        }
        // Every message, whether handled or not, also reaches Handler.handleMessage after the
        // switch.
        super.handleMessage(msg);
    }

}
