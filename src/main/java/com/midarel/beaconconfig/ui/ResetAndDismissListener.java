package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * Runs activity.toggleSecIbeacon() first; the dialog closes only after that call returns.
 */
class ResetAndDismissListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    ResetAndDismissListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSecIbeacon();
        dialog.dismiss();
    }
}
