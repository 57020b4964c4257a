/*
 * Confirm handler that puts the stored minor value back into the hex field, closes the dialog and
 * finishes the screen.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingMinorConfirmListener implements View.OnClickListener {

    final SettingMinorActivity minorActivity;
    final PopupDialog dialog;

    SettingMinorConfirmListener(SettingMinorActivity minorActivity, PopupDialog dialog) {

        this.minorActivity = minorActivity;
        this.dialog = dialog;
    }

    public void onClick(View view) {

        // While the hex watcher is attached, this setText also runs it, which refreshes minorValue
        // and the decimal field.
        minorActivity.minorInput.setText
                (minorActivity.minorExtra);

        minorActivity.minorInput.setSelection
                ((minorActivity.minorExtra + "").length());

        dialog.dismiss();

        minorActivity.finish();
    }
}
