/*
 * Positive-button handler of the non-key settings choice dialog: it packs the owner's current
 * selectedIndex under "INDEX" and hands that bundle, with the fragment tag, to the owner's
 * listener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;

class ConfirmIndexListener implements DialogInterface.OnClickListener {
    final SettingsChoiceDialogFragment owner;

    ConfirmIndexListener(SettingsChoiceDialogFragment settingsChoiceDialogFragment) {
        owner = settingsChoiceDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        // Reads selectedIndex at press time, so the last tapped item wins, or the starting index
        // if nothing was tapped.
        bundle.putInt("INDEX", owner.selectedIndex);
        owner.listener.onInputConfirmed(owner.getTag(), bundle);
    }
}
