/*
 * Launches the barcode capture screen for a result and closes the auth dialog.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.view.View;

import com.google.zxing.lib.CaptureActivity;

/**
 * add scan listener define
 * 
 */
class AuthScanClickListener implements View.OnClickListener {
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
     * @param dialog show dialog dismiss
     */
    AuthScanClickListener(BeaconDetailActivity activity, AuthDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {      
		Intent intent = new Intent();
        intent.setClass(this.activity, CaptureActivity.class);
        // The value 101 goes both into the extra and in as the request code, so the scan result
        // returns to the detail activity's onActivityResult under 101.
        intent.putExtra("ZXING_REQUEST_CODE", 101);
        this.activity.startActivityForResult(intent, 101);
        this.dialog.dismiss();
	}
}
