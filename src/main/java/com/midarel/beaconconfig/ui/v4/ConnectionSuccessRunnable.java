/*
 * Runs on the UI thread after ConnectionWriteCallback reports a successful write, and shows an
 * alert saying the connection will close. Its OK button hands off to DisconnectOnClickListener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.AlertDialog;

import com.midarel.beaconconfig.R;

class ConnectionSuccessRunnable implements Runnable {
    final ConnectionWriteCallback holder;

    ConnectionSuccessRunnable(ConnectionWriteCallback connectionWriteCallback) {
        this.holder = connectionWriteCallback;
    }

    @Override
    public void run() {
        // The message text is fixed here rather than taken from a string resource.
        new AlertDialog.Builder(this.holder.activity).setTitle(this.holder.activity.getString(R.string
                .settings)).setMessage("Successful, the connection will be closed.")
                .setPositiveButton(
                android.R.string.ok, new DisconnectOnClickListener(this)).show();
    }
}
