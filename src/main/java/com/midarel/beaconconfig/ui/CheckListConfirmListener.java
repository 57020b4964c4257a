/*
 * Confirm button of the check-list hint dialog: it asks the activity to apply the setting for its
 * current resultCode and then closes the dialog.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class CheckListConfirmListener implements View.OnClickListener {
    final SettingCheckListActivity activity;
    final HintDialog dialog;

    CheckListConfirmListener(SettingCheckListActivity activity, HintDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.activity.valueMap.get(this.activity.checkString);
        // dispatchSetting runs before dismiss, so the dialog is still showing while it executes.
        this.activity.dispatchSetting(this.activity.resultCode);
        this.dialog.dismiss();
    }
}
