/*
 * Answers a click in the discard dialog of AddUUIDActivity by undoing the edit and leaving the
 * screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * add uuid discard
 * 
 */
class AddUuidDiscardClickListener implements View.OnClickListener {
	/**
	 * activity
	 */
    final AddUUIDActivity activity;
    /**
     * show dialog
     */
    final HintDialog dialog;
    /**
     * constructor 
     * @param activity activity
     * @param dialog dialog
     */
    AddUuidDiscardClickListener(AddUUIDActivity activity, HintDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {   
        // Copies the activity's uuid into the edit field, then closes the dialog and finishes the
        // activity.
        activity.uuidEdit.setText(activity.uuid);
        // Dismissing before finish keeps the dialog's window from staying open while the activity
        // is destroyed.
        dialog.dismiss();
        activity.finish();
	}

}
