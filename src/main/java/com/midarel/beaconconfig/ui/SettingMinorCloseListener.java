/*
 * Close-button handler that sets result code 312 on the minor setting screen before finishing it,
 * since a result set after finish no longer reaches the caller.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingMinorCloseListener implements View.OnClickListener {

    final SettingMinorActivity minorActivity;

    SettingMinorCloseListener(SettingMinorActivity minorActivity) {

        this.minorActivity = minorActivity;
    }

    public void onClick(View view) {

        minorActivity.setResult(312);
        minorActivity.finish();

    }
}
