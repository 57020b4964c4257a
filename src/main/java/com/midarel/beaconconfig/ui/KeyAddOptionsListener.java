/*
 * When the add-key control on the key list is tapped, shows a titled list dialog offering scan or
 * manual entry; the pick is handled by KeyAddChoiceListener.
 */
package com.midarel.beaconconfig.ui;

import android.app.AlertDialog;
import android.view.View;

import com.midarel.beaconconfig.R;

class KeyAddOptionsListener implements View.OnClickListener {
    final SettingKeyActivity activity;

    KeyAddOptionsListener(SettingKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The order matters: the choice listener treats index 0 as scan and anything else as
        // manual.
        String[] items = {this.activity.getString(R.string.scan_code), this.activity.getString(R.string.manual_add)};
        new AlertDialog.Builder(this.activity).setTitle(this.activity.getResources().getString(R.string.select_key)).setItems(items, new KeyAddChoiceListener(this)).create().show();
    }
}
