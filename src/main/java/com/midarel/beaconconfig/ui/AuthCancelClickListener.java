package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * auth dialog cancel button
 * 
 */
class AuthCancelClickListener implements View.OnClickListener {
	/**
	 * activity
	 */
    final BeaconDetailActivity activity;
    /**
     * show dialog
     */
    final AuthDialog dialog;
    /**
     * constructor 
     * @param activity activity
     * @param dialog show dialog
     */
    AuthCancelClickListener(BeaconDetailActivity activity, AuthDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {       
        // Restores the detail header, hides the connecting view and stops scanning before closing
        // the dialog.
        this.activity.detailHeadLayout.setVisibility(View.VISIBLE);
        this.activity.connectingLayout.setVisibility(View.GONE);
        this.activity.app.stopBeaconService();
        this.dialog.dismiss();
	}
}
