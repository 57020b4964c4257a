/*
 * Confirm handler that puts secondMinorExtra back into the hex field, dismisses the dialog and
 * finishes the second minor screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMinorConfirmListener implements View.OnClickListener {

    final SettingSecondMinorActivity secondMinorActivity;
    final PopupDialog dialog;

    SettingSecondMinorConfirmListener(SettingSecondMinorActivity secondMinorActivity, PopupDialog dialog) {

        this.secondMinorActivity = secondMinorActivity;
        this.dialog = dialog;

    }

    public void onClick(View view) {

        // While the hex watcher is attached, this setText also runs it, so minorValue and the
        // decimal field follow.
        secondMinorActivity.minorHexEdit.setText
                (secondMinorActivity.secondMinorExtra);

        secondMinorActivity.minorHexEdit.setSelection
                ((secondMinorActivity.secondMinorExtra + "").length());

        dialog.dismiss();

        secondMinorActivity.finish();
    }
}
