/*
 * Dismisses the settings hint dialog on click; no setting is toggled, so only the dialog's state
 * changes.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingsDismissClickListener implements View.OnClickListener {

	final SettingsActivity activity;
	final HintDialog dialog;
	
	SettingsDismissClickListener(SettingsActivity activity, HintDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
