/*
 * Closes the hint dialog and then ends the whole process with System.exit(0), not by finishing the
 * activity.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class DismissAndExitClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    DismissAndExitClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.hintDialog.dismiss();
        System.exit(0); // hard exit
    }
}
