/*
 * Closes the detail activity's progress dialog when run, and holds no state of its own.
 */
package com.midarel.beaconconfig.ui;

class BeaconDetailDismissRunnable implements Runnable {

	final BeaconDetailActivity activity;

	BeaconDetailDismissRunnable(BeaconDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressDialog.dismiss();
	}

}
