/*
 * Click handler for a PopupDialog button: it resets the application's accelerometer count through
 * the settings activity, then closes the dialog it was built with.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class MovingCountResetListener implements View.OnClickListener {
    final SettingsActivity activity;
    final PopupDialog dialog;

    MovingCountResetListener(SettingsActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Resets the moving count before dismissing; if that throws, the dialog stays open.
        activity.midarelApp.resetAccelerometerCount();
        dialog.dismiss();
    }
}
