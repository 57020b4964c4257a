/*
 * Close-button handler that sets result code 312 before finishing the UUID screen, so the caller
 * receives it.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

class SettingUUIDCloseListener implements View.OnClickListener {

    final SettingUUIDActivity uuidActivity;

    SettingUUIDCloseListener(SettingUUIDActivity uuidActivity) {

        this.uuidActivity = uuidActivity;

    }

    public void onClick(View view) {

        uuidActivity.setResult(312);
        uuidActivity.finish();

    }
}
