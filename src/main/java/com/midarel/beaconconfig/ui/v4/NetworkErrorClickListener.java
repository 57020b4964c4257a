/*
 * Handles the OK button of the network-error alert: closes the dialog, then finishes the projects
 * activity, reached through NetworkErrorRunnable and its ProjectListCallback.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class NetworkErrorClickListener implements DialogInterface.OnClickListener {

    final NetworkErrorRunnable parent;

    NetworkErrorClickListener(NetworkErrorRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.parent.activity.finish();
    }
}
