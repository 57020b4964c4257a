package com.midarel.beaconconfig.ui;

import android.view.View;

import com.midarel.beaconconfig.R;

/**
 * define auth password listener
 * 
 */
class AuthPasswordClickListener implements View.OnClickListener {
	/**
	 * activity context
	 */
    final BeaconDetailActivity activity;
    /**
     * show dialog
     */
    final AuthDialog dialog;
    /**
     * constructor
     * @param activity context
     * @param dialog show dialog to dismiss
     */
    AuthPasswordClickListener(BeaconDetailActivity activity, AuthDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {       
		// Opens the password input dialog first, then dismisses the auth dialog.
		this.activity.showConfirmDialog(activity.context, R.string.text_input_passwd);
		this.dialog.dismiss();
	}
}
