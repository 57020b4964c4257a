/*
 * Handles OK in the password dialog of BeaconDetailActivity, reading the typed password before
 * dismissing and choosing the connection route by firmware version.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

import com.midarel.beacon.kit.VersionUtils;

/**
 * OK of the password dialog: firmware 4.0 and above connects over V4 with the password, older
 * firmware asks the open connection for write permission (answered in onRequireWritePermission2).
 */
class ConfirmOkClickListener implements View.OnClickListener {

	final BeaconDetailActivity activity;
	final HintDialog dialog;

	ConfirmOkClickListener(BeaconDetailActivity activity, HintDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String password = dialog.getInputText();
		dialog.dismiss();
		if (VersionUtils.isAbove4_0(activity.beacon)) {
			try {
				activity.app.beaconConnectionV4.connect(password, activity);
				// The progress dialog shows only when connect returns without throwing; an
				// exception is printed and no progress is shown.
				activity.progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activity.app.requestWritePermission(password);
		}
	}
}
