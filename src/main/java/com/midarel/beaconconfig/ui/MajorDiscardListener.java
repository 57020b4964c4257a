/*
 * Discard handler for SettingMajorActivity that restores the saved major value to the input,
 * closes the hint dialog and finishes the activity.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class MajorDiscardListener implements View.OnClickListener {
    final SettingMajorActivity activity;
    final HintDialog hintDialog;

    MajorDiscardListener(SettingMajorActivity activity, HintDialog hintDialog) {
        this.activity = activity;
        this.hintDialog = hintDialog;
    }

    @Override
    public void onClick(View v) {
        // Concatenating with an empty string turns majorExtra into text, so 258 becomes "258" and
        // the cursor is then placed after its 3 characters.
        String saved = "" + this.activity.majorExtra;
        this.activity.majorInput.setText(saved);
        this.activity.majorInput.setSelection(saved.length());
        this.hintDialog.dismiss();
        this.activity.finish();
    }
}
