package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * click listener
 * 
 */
class SettingsConfirmClickListener implements View.OnClickListener {
	/**
	 * activity
	 */
    final SettingsActivity activity;
    /**
     * show dialog
     */
    final HintDialog dialog;
    /**
     * constructor
     * @param activity activity
     * @param dialog dialog
     */
    SettingsConfirmClickListener(SettingsActivity activity, HintDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		// The toggle runs first, then the dialog closes, so the activity is updated before the
		// dialog goes away.
		activity.toggleBackgroundEnhancement();
		dialog.dismiss();
	}

}
