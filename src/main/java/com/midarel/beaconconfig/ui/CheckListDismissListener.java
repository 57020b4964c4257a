/*
 * Closes the given hint dialog on click and changes nothing else; the check-list activity stays
 * open and its state is untouched.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class CheckListDismissListener implements View.OnClickListener {
    final SettingCheckListActivity activity;
    final HintDialog dialog;

    CheckListDismissListener(SettingCheckListActivity activity, HintDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
