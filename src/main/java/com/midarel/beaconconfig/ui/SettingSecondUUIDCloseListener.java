/*
 * Close-button handler for the second UUID screen; result code 312 is set before finish so the
 * caller receives it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingSecondUUIDCloseListener implements View.OnClickListener {

    final SettingSecondUUIDActivity secondUUIDActivity;

    SettingSecondUUIDCloseListener(SettingSecondUUIDActivity secondUUIDActivity) {

        this.secondUUIDActivity = secondUUIDActivity;

    }

    public void onClick(View view) {

        secondUUIDActivity.setResult(312);
        secondUUIDActivity.finish();

    }
}
