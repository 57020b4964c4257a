/*
 * Applies the result of an AliBeacon disable request to SettingsActivity. On success it clears
 * aliBeaconEnabled and sets the state label to disabled; in every case it shows a matching toast.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class AliBeaconDisableTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    AliBeaconDisableTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Only a code of 0 counts as success; any other value, negative included, leaves the flag
        // and label unchanged.
        if (resultCode == 0) {
            activity.aliBeaconEnabled = false;
            activity.alibeaconStateText.setText(activity.getString(R.string.disabled));
            Toast.makeText(activity, activity.getString(R.string.alibeacon_disable_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.alibeacon_disable_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
