/*
 * Positive-button handler used when the settings choice dialog is built for the broadcast-key
 * title; it reports the owner's selectedIndex under "INDEX", in the same bundle shape as
 * ConfirmIndexListener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;

class ConfirmKeyIndexListener implements DialogInterface.OnClickListener {
    final SettingsChoiceDialogFragment owner;

     ConfirmKeyIndexListener(SettingsChoiceDialogFragment settingsChoiceDialogFragment) {
        owner = settingsChoiceDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", owner.selectedIndex);
        owner.listener.onInputConfirmed(owner.getTag(), bundle);
    }
}
