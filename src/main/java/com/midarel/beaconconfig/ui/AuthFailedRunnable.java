package com.midarel.beaconconfig.ui;

import com.midarel.beaconconfig.R;

/**
 * auth fail 
 * 
 */
class AuthFailedRunnable implements Runnable
{
	/**
	 * context from parent
	 */
    final BeaconDetailActivity activity;
    
    /**
     * constructor
     * @param activity context from parent
     */
    AuthFailedRunnable(BeaconDetailActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void run() {
		// Opens the reconnect dialog with the auth-failed message.
		this.activity.showReconnectDialog(this.activity.getString(R.string.auth_failed));
	}
}
