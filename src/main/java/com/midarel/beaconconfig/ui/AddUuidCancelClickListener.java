/*
 * Closes the add-UUID screen on cancel and hands result code 312 back to the activity that started
 * it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * add uuid cancel 
 * 
 */
class AddUuidCancelClickListener implements View.OnClickListener {
	/**
	 * activity
	 */
    final AddUUIDActivity activity;
    /**
     * constructor 
     * @param activity activity
     */
    AddUuidCancelClickListener(AddUUIDActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		// The result must be set before finish so that the caller receives it.
		activity.setResult(312);
        activity.finish();
	}

}
