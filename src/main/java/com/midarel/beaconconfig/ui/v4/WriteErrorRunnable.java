package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.c.ResultCodes;

/**
 * Runs on the UI thread after WriteResultCallback reports a failed write. It maps the error code
 * to a message resource through ResultCodes, shows that message as a toast and closes the saving
 * dialog.
 */
class WriteErrorRunnable implements Runnable {
    final WriteResultCallback callback;
    final int errorCode;

    WriteErrorRunnable(WriteResultCallback callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.activity, this.callback.activity.getString(ResultCodes
                .getResultMessageRes(this.errorCode)), Toast.LENGTH_SHORT).show();
        // The saving dialog is closed on both failure and success, so it never stays open after a
        // write result.
        this.callback.activity.savingDialog.dismiss();
    }
}
