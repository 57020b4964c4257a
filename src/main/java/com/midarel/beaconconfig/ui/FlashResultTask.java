/*
 * Shows a toast for the outcome of a flash request, run against SettingsActivity with the code in
 * resultCode.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class FlashResultTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    FlashResultTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            Toast.makeText(activity, activity.getString(R.string.flash_success), Toast.LENGTH_SHORT).show();
        } else {
            // The failure toast appends the raw code, e.g. resultCode 3 gives the failure text
            // followed by ":3".
            Toast.makeText(activity, activity.getString(R.string.flash_failure) + ":" + resultCode, Toast.LENGTH_SHORT).show();
        }
    }
}
