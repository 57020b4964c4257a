/*
 * Shows the settings_failure toast on the activity reached through the EidWriteCallback that
 * writeEidParams creates. No result is set and nothing closes.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Shows only a toast. The activity stays open, unlike on success.
 */
class EidWriteFailureRunnable implements Runnable {
    final EidWriteCallback callback;

     EidWriteFailureRunnable(EidWriteCallback eidWriteCallback) {
        callback = eidWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, callback.activity.getString(R.string.settings_failure), Toast.LENGTH_SHORT).show();
    }
}
