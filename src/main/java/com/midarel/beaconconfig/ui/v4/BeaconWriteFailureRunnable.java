/*
 * Runs after a failed configuration write in the BeaconWriteCallback flow and reports it with the
 * settings_failure toast on that callback's activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class BeaconWriteFailureRunnable implements Runnable {

    final BeaconWriteCallback parent;

    BeaconWriteFailureRunnable(BeaconWriteCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Shows a toast only. The activity stays open, unlike on the success path, which finishes
        // it.
        Toast.makeText(parent.activity,
                parent.activity.getString(R.string.settings_failure),
                Toast.LENGTH_SHORT).show();
    }
}
