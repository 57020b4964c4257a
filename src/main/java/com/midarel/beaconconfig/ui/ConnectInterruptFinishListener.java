/*
 * Click handler holding only a SettingsActivity reference; any click ends that activity, leaving
 * the settings screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class ConnectInterruptFinishListener implements View.OnClickListener {
    final SettingsActivity activity;

    ConnectInterruptFinishListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the whole activity rather than a dialog.
        activity.finish();
    }
}
