/*
 * Confirm handler that restores the stored second major text into majorEdit, dismisses the dialog
 * and finishes the screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMajorConfirmListener implements View.OnClickListener {

    final SettingSecondMajorActivity secondMajorActivity;
    final PopupDialog dialog;

    SettingSecondMajorConfirmListener(SettingSecondMajorActivity secondMajorActivity, PopupDialog dialog) {

        this.secondMajorActivity = secondMajorActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        // Appending "" turns secondMajorStr into a String, and the same string's length puts the
        // cursor after its last character.
        secondMajorActivity.majorEdit.setText
                (secondMajorActivity.secondMajorStr + "");

        secondMajorActivity.majorEdit.setSelection
                ((secondMajorActivity.secondMajorStr + "").length());

        dialog.dismiss();
        secondMajorActivity.finish();
    }
}
