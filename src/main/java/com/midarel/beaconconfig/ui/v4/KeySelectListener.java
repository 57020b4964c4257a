/*
 * Item-tap handler for the broadcast-key choice list: it records the tapped index and refreshes
 * the tip texts.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class KeySelectListener implements DialogInterface.OnClickListener {
    final SettingsChoiceDialogFragment owner;

     KeySelectListener(SettingsChoiceDialogFragment settingsChoiceDialogFragment) {
        owner = settingsChoiceDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.selectedIndex = which;
        // Order matters: updatePowerTips sets tipsDetail to the power tip, and the following
        // updateKeyTips replaces it with the key reminder.
        owner.updatePowerTips(which);
        owner.updateKeyTips(which);
    }
}
