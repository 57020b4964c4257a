package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

/**
 * Cancel listener that only dismisses the cancelled dialog. The stored activity is never read.
 */
class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity_v4 activity;

    DismissOnCancelListener(SettingsActivity_v4 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
