package com.midarel.beaconconfig.ui.v4;

import android.support.v7.app.AlertDialog;

import com.midarel.beaconconfig.R;

/**
 * Shown when the beacon status request cannot reach the server; closes the progress dialog and asks the
 * user to check the network.
 */
class CheckNetworkRunnable implements Runnable {
    final BeaconStatusCallback holder;

    CheckNetworkRunnable(BeaconStatusCallback callback) {
        this.holder = callback;
    }

    @Override
    public void run() {
        holder.activity.progressDialog.dismiss();
        // Pressing OK finishes the activity through FinishOnClickListener.
        new AlertDialog.Builder(holder.activity).setTitle(R.string.settings)
                .setMessage(R.string.check_network).setPositiveButton(android.R.string.ok,
        new FinishOnClickListener(this)).show();
    }
}
