/*
 * Settings dialog button that calls the activity's toggleIbeacon and then dismisses the hint
 * dialog.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener {

	final SettingsActivity activity;
	final HintDialog dialog;
	
	SettingsActionClickListener(SettingsActivity activity, HintDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		activity.toggleIbeacon();
		dialog.dismiss();
	}

}
