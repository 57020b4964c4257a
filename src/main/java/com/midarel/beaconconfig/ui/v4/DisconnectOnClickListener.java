/*
 * OK handler for the write-success alert. It reaches the settings activity through the runnable
 * and callback chain, then disconnects the app's shared V4 connection, closes the dialog and
 * finishes the activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class DisconnectOnClickListener implements DialogInterface.OnClickListener {
    final ConnectionSuccessRunnable holder;

    DisconnectOnClickListener(ConnectionSuccessRunnable connectionSuccessRunnable) {
        this.holder = connectionSuccessRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.holder.activity.app.beaconConnectionV4.disconnect();
        dialog.dismiss();
        this.holder.holder.activity.finish();
    }
}
