/*
 * Runs on the UI thread after a successful write. It shows the message for result code 0 as a
 * toast and closes the saving dialog.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class WriteSuccessRunnable implements Runnable {
    final WriteResultCallback callback;

    WriteSuccessRunnable(WriteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.activity, this.callback.activity.getString(R.string
                .result_code_0), Toast.LENGTH_SHORT).show();
        this.callback.activity.savingDialog.dismiss();
    }
}
