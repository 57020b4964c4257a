/*
 * Closes the settings hint dialog on click and changes no setting, unlike the confirm and action
 * listeners.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingsCancelClickListener implements View.OnClickListener {

	final SettingsActivity activity;
	final HintDialog dialog;
	
	SettingsCancelClickListener(SettingsActivity activity, HintDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
