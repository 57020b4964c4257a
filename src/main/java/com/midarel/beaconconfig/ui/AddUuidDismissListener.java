/*
 * Click listener that dismisses the PopupDialog it was built with, whichever view was clicked;
 * onClick reads only the dialog field.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class AddUuidDismissListener implements View.OnClickListener {
    final AddUUIDActivity activity;
    final PopupDialog dialog;

    AddUuidDismissListener(AddUUIDActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
