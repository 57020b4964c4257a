/*
 * OK handler for the check-network alert. It dismisses the dialog and then finishes the activity
 * held by CheckNetworkRunnable's callback, which ends the screen.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final CheckNetworkRunnable checkNetwork;

    FinishOnClickListener(CheckNetworkRunnable runnable) {
        this.checkNetwork = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        checkNetwork.holder.activity.finish();
    }
}
