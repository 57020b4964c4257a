/*
 * Opens the key editor for the row's key. The SecureKey travels as a Serializable under
 * KEY_MODIFY, and START_WAY is set to MODIFY; the add path sets neither extra.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


class KeyEditClickListener implements View.OnClickListener {
    final SettingKeyActivity.KeyListAdapter adapter;
    final int position;

    KeyEditClickListener(SettingKeyActivity.KeyListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.adapter.activity, SettingKeyModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_MODIFY", this.adapter.activity.keys.get(this.position));
        intent.putExtras(bundle);
        intent.putExtra("START_WAY", "MODIFY");
        this.adapter.activity.startActivity(intent);
    }
}
