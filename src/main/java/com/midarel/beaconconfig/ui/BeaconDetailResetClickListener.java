package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * stop scan and show the detail header
 * 
 */
class BeaconDetailResetClickListener implements View.OnClickListener {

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
	BeaconDetailResetClickListener(BeaconDetailActivity activity, HintDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Same steps as the stop listener: dismiss, stop scanning, restore the detail header.
		this.dialog.dismiss();
		activity.app.stopBeaconService();
		activity.connectingLayout.setVisibility(View.GONE);
		activity.detailHeadLayout.setVisibility(View.VISIBLE);
	}

}
