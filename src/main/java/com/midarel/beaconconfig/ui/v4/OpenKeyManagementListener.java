/*
 * Neutral-button handler of the broadcast-key choice dialog. It opens SettingKeyActivity through
 * an explicit Intent started from the fragment, and reports nothing to the dialog's listener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.content.Intent;

import com.midarel.beaconconfig.ui.SettingKeyActivity;

class OpenKeyManagementListener implements DialogInterface.OnClickListener {
    final SettingsChoiceDialogFragment owner;

    OpenKeyManagementListener(SettingsChoiceDialogFragment settingsChoiceDialogFragment) {
        owner = settingsChoiceDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(owner.getActivity(), SettingKeyActivity.class);
        owner.startActivity(intent);
    }
}
