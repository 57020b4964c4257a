package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * start new scan and show the connecting layout
 * 
 */
class BeaconDetailStartClickListener implements View.OnClickListener {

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
	BeaconDetailStartClickListener(BeaconDetailActivity activity, HintDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		// Any running scan is stopped before a new one starts. The connecting view then replaces
		// the header.
		activity.app.stopBeaconService();
		activity.app.startBeaconService();
		activity.connectingLayout.setVisibility(View.VISIBLE);
		activity.detailHeadLayout.setVisibility(View.GONE);
	}

}
