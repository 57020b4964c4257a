/*
 * Close-button handler for the second minor screen; setting result code 312 before finish lets the
 * caller receive that code.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMinorCloseListener implements View.OnClickListener {

    final SettingSecondMinorActivity secondMinorActivity;

    SettingSecondMinorCloseListener(SettingSecondMinorActivity secondMinorActivity) {

        this.secondMinorActivity = secondMinorActivity;

    }

    public void onClick(View view) {

        secondMinorActivity.setResult(312);
        secondMinorActivity.finish();

    }
}
