package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.ResultCodes;

/**
 * show connect fail to user 
 * 
 */
class ConnectFailRunnable implements Runnable {
	/**
	 * context from parent
	 */
	final BeaconDetailActivity activity;
	/**
	 * errorCode
	 */
	final int errorCode;
	
	/**
	 * constructor
	 * @param activity context from parent
	 * @param errorCode errorCode from parent
	 */
	ConnectFailRunnable(BeaconDetailActivity activity, int errorCode) {
		this.activity = activity;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		activity.progressDialog.dismiss();
		// Toast text is the connect-fail string, a colon, then the message looked up for the error
		// code.
		Toast.makeText(activity, activity.getString(R.string.connect_fail) + ":" + activity.getString(ResultCodes.getResultMessageRes(this.errorCode)), Toast.LENGTH_SHORT).show();
	}

}
