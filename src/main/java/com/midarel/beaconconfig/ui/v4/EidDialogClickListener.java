/*
 * Dialog click listener for EidRegisterActivity whose onClick has an empty body, so a click takes
 * no action of its own.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class EidDialogClickListener implements DialogInterface.OnClickListener {
    final EidRegisterActivity activity;

    EidDialogClickListener(EidRegisterActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
