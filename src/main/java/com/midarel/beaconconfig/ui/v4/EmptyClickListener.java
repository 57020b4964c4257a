/*
 * Dialog click handler whose onClick is empty, so a button given it performs no action of its own.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final EidRegisterActivity activity;

     EmptyClickListener(EidRegisterActivity eidRegisterActivity) {
        activity = eidRegisterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
