/*
 * Runs on the UI thread when the project lookup request fails, and shows a short toast that uses
 * the settings string.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ProjectFailureRunnable implements Runnable {
    final ProjectLookupCallback holder;

    ProjectFailureRunnable(ProjectLookupCallback callback) {
        this.holder = callback;
    }

    @Override
    public void run() {
        Toast.makeText(holder.activity, R.string.settings, Toast.LENGTH_SHORT).show();
    }
}
