/*
 * Ends the progress dialog that register() showed and leaves the activity open, so the filled form
 * stays and Register can be pressed again.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Hides the progress view and shows the check-network toast. It touches views, so it must run on
 * the UI thread.
 */
class EidRegisterFailureRunnable implements Runnable {
    final EidRegisterCallback owner;

     EidRegisterFailureRunnable(EidRegisterCallback eidRegisterCallback) {
        owner = eidRegisterCallback;
    }

    @Override
    public void run() {
        owner.activity.dismissProgress();
        Toast.makeText(owner.activity, R.string.check_network, Toast.LENGTH_SHORT).show();
    }
}
