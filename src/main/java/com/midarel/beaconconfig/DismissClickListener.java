/*
 * Dismisses the dialog held in the application's alertDialog field when it is clicked, not the
 * dialog present when this listener was built.
 */
package com.midarel.beaconconfig;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MidarelConfigApplication application;

    DismissClickListener(MidarelConfigApplication application) {
        this.application = application;
    }

    @Override
    public void onClick(View v) {
        application.alertDialog.dismiss();
    }
}
