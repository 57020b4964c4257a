/*
 * OK-button handler for the result dialog that RegisterResponseRunnable builds; pressing it just
 * closes that dialog.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final RegisterResponseRunnable owner;

     DismissClickListener(RegisterResponseRunnable registerResponseRunnable) {
        owner = registerResponseRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
