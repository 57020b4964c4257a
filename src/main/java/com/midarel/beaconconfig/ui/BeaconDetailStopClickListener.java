package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * stop scan and show the detail header
 * 
 */
class BeaconDetailStopClickListener implements View.OnClickListener {

	final BeaconDetailActivity activity;
	final HintDialog dialog;

	/**
	 * constructor
	 * 
	 * @param activity
	 *            context from parent
	 * @param dialog
	 *            dialog to dismiss
	 */
	BeaconDetailStopClickListener(BeaconDetailActivity activity, HintDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismisses the dialog, stops scanning, then swaps the connecting view back to the detail
		// header.
		this.dialog.dismiss();
		activity.app.stopBeaconService();
		activity.connectingLayout.setVisibility(View.GONE);
		activity.detailHeadLayout.setVisibility(View.VISIBLE);
	}

}
