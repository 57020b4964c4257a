/*
 * Button listener for a permission alert. It only closes the dialog; neither the stored
 * MainActivity nor the button index is used by onClick.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

class PermissionDialogDismissListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    PermissionDialogDismissListener(MainActivity activity) {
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
