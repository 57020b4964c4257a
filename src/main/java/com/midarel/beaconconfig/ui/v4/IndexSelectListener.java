/*
 * Records the item the user taps in the settings choice list in the owner's selectedIndex, and
 * refreshes the power level tip when the dialog is tagged SETTINGS_POWER.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class IndexSelectListener implements DialogInterface.OnClickListener {
    final SettingsChoiceDialogFragment owner;

     IndexSelectListener(SettingsChoiceDialogFragment settingsChoiceDialogFragment) {
        owner = settingsChoiceDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.selectedIndex = which;
        // Other tags show no per-item tip, so only the index is kept.
        if (owner.getTag().equals("SETTINGS_POWER")) {
            owner.updatePowerTips(which);
        }
    }
}
