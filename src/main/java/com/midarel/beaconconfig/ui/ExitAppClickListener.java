/*
 * Ends the process at once with System.exit(0); the stored activity is not used.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class ExitAppClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    ExitAppClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        System.exit(0); // hard exit
    }
}
