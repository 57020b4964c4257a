/*
 * Applies the result of a background enhancement enable request to SettingsActivity. On success it
 * sets backgroundEnhancementEnabled and shows the enabled label; in every case a matching toast
 * follows.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class BackgroundEnableTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    BackgroundEnableTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Only 0 is success; every nonzero code takes the failure branch and leaves the activity's
        // flag and label as they were.
        if (resultCode == 0) {
            activity.backgroundEnhancementEnabled = true;
            activity.backgroundEnhancementStateText.setText(activity.getString(R.string.enabled));
            Toast.makeText(activity, activity.getString(R.string.background_enhancement_enbale_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.background_enhancement_enbale_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
