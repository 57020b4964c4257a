/*
 * Runs on the UI thread after ConnectionWriteCallback reports a failed write, and shows a short
 * settings-failure toast in that callback's activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ConnectionFailureRunnable implements Runnable {
    final ConnectionWriteCallback holder;

    ConnectionFailureRunnable(ConnectionWriteCallback connectionWriteCallback) {
        this.holder = connectionWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(this.holder.activity, this.holder.activity.getString(R.string
                .settings_failure), Toast.LENGTH_SHORT).show();
    }
}
