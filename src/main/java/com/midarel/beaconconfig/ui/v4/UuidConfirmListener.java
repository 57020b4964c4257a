/*
 * Positive-button handler of the UUID dialog: it reads the owner's uuidInput text as typed, with
 * no format check here, and reports it under "uuid" with the fragment tag to the owner's listener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;

class UuidConfirmListener implements DialogInterface.OnClickListener {
    final UuidDialogFragment owner;

  UuidConfirmListener(UuidDialogFragment uuidDialogFragment) {
        owner = uuidDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", owner.uuidInput.getText().toString());
        owner.listener.onInputConfirmed(owner.getTag(), bundle);
    }
}
