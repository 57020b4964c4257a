/*
 * Applies the result of a background enhancement disable request to SettingsActivity. On success
 * it clears backgroundEnhancementEnabled and shows the disabled label; in every case a matching
 * toast follows.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class BackgroundDisableTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    BackgroundDisableTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Only 0 is success; every nonzero code takes the failure branch and leaves the activity's
        // flag and label as they were.
        if (resultCode == 0) {
            activity.backgroundEnhancementEnabled = false;
            activity.backgroundEnhancementStateText.setText(activity.getString(R.string.disabled));
            Toast.makeText(activity, activity.getString(R.string.background_enhancement_disable_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.background_enhancement_disable_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
