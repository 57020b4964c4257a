/*
 * Handles message 1001 by starting DfuService. The intent carries the activity's device MAC
 * address, file path and file URI as extras. Other message codes are ignored. The handler uses the
 * no-argument Handler constructor, so it runs on the looper of the thread that creates it.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.midarel.beaconconfig.dfu.DfuService;

class DfuScanHandler extends Handler
{
    final DfuActivity activity;

    DfuScanHandler(DfuActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1001:
            {
                Log.e("DfuActivity", "接收SCAN_DFU_FINISH消息");
                Log.e("DfuActivity", "找到 dfu 设备，开始升级");
                final Intent i = new Intent(this.activity.context, DfuService.class);
                i.putExtra("com.midarel.android.extra.dfu.EXTRA_DEVICE_ADDRESS", this.activity.device.getMacAddress());
                i.putExtra("com.midarel.android.extra.dfu.EXTRA_FILE_PATH", this.activity.filePath);
                i.putExtra("com.midarel.android.extra.dfu.EXTRA_FILE_URI", this.activity.fileUri);
                this.activity.startService(i);
                break;
            }
            default:
                break;
        }

        // This runs for every code; the base Handler implementation does nothing.
        super.handleMessage(msg);
    }
}
