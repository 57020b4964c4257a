/*
 * Cancel-style click handler for a SettingsActivity popup: any click on the attached view
 * dismisses the PopupDialog passed at construction.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class CancelDismissListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    CancelDismissListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
