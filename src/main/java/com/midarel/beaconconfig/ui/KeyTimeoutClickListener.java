/*
 * Attached to a key row; when tapped it shows the key_timeout message as a short toast and changes
 * no data.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class KeyTimeoutClickListener implements View.OnClickListener {
    final SettingKeyActivity.KeyListAdapter adapter;

    KeyTimeoutClickListener(SettingKeyActivity.KeyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.key_timeout), Toast.LENGTH_SHORT).show();
    }
}
