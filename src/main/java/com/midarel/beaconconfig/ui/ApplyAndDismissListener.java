package com.midarel.beaconconfig.ui;

import android.view.View;

class ApplyAndDismissListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    ApplyAndDismissListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Applies through midarelApp before dismissing; if apply() throws, the dialog stays open.
        activity.midarelApp.apply();
        dialog.dismiss();
    }
}
