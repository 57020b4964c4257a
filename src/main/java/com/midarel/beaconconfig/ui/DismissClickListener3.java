package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

class DismissClickListener3 implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    DismissClickListener3(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Closes the dialog for any button; which is not read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
