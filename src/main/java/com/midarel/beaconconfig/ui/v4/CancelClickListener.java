/*
 * Forwards a press of the password dialog's Cancel button to the owner's cancelListener, passing
 * the fragment tag so the receiver can tell which dialog was cancelled.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PasswordDialogFragment owner;

     CancelClickListener(PasswordDialogFragment passwordDialogFragment) {
        owner = passwordDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelListener.onDialogCancelled(owner.getTag());
    }
}
