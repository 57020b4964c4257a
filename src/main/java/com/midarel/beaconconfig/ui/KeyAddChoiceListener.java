/*
 * Handles the choice made in the add-key list dialog: item 0 starts a code scan, and any other
 * item opens the manual key editor.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.lib.CaptureActivity;

class KeyAddChoiceListener implements DialogInterface.OnClickListener {
    final KeyAddOptionsListener parent;

    KeyAddChoiceListener(KeyAddOptionsListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the scan entry because KeyAddOptionsListener lists scan_code first. Request
        // code 102 goes both into an extra and into startActivityForResult, so the key screen's
        // result callback can match the reply.
        if (which == 0) {
            Intent intent = new Intent();
            intent.setClass(this.parent.activity, CaptureActivity.class);
            intent.putExtra("ZXING_REQUEST_CODE", 102);
            this.parent.activity.startActivityForResult(intent, 102);
            return;
        }
        // Started without START_WAY or a key extra, unlike the edit path.
        Intent intent = new Intent();
        intent.setClass(this.parent.activity, SettingKeyModifyActivity.class);
        this.parent.activity.startActivity(intent);
    }
}
