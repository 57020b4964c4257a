/*
 * Close-button handler for the second major screen: result code 312 is set first, then the
 * activity finishes, so the caller receives that code.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondMajorCloseListener implements View.OnClickListener {

    final SettingSecondMajorActivity secondMajorActivity;

    SettingSecondMajorCloseListener(SettingSecondMajorActivity secondMajorActivity) {

        this.secondMajorActivity = secondMajorActivity;

    }

    public void onClick(View view) {

        secondMajorActivity.setResult(312);
        secondMajorActivity.finish();

    }
}
