package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

/**
 * disconnect device if dialog is canceld
 * 
 */
class BeaconDetailCancelListener implements DialogInterface.OnCancelListener {
    final BeaconDetailActivity activity;
    /**
     * constructor
     * 
     * @param activity
     *            activity
     */
    BeaconDetailCancelListener(BeaconDetailActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
	// Cancelling the dialog drops the device connection held by the app's V4 connection.
	activity.app.beaconConnectionV4.disconnect();
    }

}
