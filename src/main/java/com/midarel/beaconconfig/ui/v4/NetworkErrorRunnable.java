/*
 * Runs on the UI thread after a failed project-list request: hides the progress dialog, then shows
 * an alert asking the user to check the network, whose OK button finishes the activity through
 * NetworkErrorClickListener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.support.v7.app.AlertDialog;

import com.midarel.beaconconfig.R;

class NetworkErrorRunnable implements Runnable {

    final ProjectListCallback parent;

    NetworkErrorRunnable(ProjectListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.progressDialog.dismiss();
        new AlertDialog.Builder(parent.activity).setTitle(R.string.settings)
                .setMessage(R.string.check_network).setPositiveButton(
                android.R.string.ok, new NetworkErrorClickListener(this))
                .show();
    }
}
