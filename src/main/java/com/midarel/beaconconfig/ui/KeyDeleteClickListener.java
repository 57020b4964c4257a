/*
 * Asks for confirmation before deleting the key at a list position. Confirm hands off to
 * KeyDeleteConfirmListener; cancel has no listener, so it just closes the dialog.
 */
package com.midarel.beaconconfig.ui;

import android.app.AlertDialog;
import android.view.View;

import com.midarel.beaconconfig.R;

class KeyDeleteClickListener implements View.OnClickListener {
    final SettingKeyActivity.KeyListAdapter adapter;
    /**
     * Captured when the row is bound, so it indexes the activity's keys list as it was at that
     * time.
     */
    final int position;

    KeyDeleteClickListener(SettingKeyActivity.KeyListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this.adapter.activity).setTitle(this.adapter.activity.getString(R.string.alert_title)).setMessage(this.adapter.activity.getString(R.string.confirm_delete_key)).setPositiveButton(this.adapter.activity.getString(R.string.confirm), new KeyDeleteConfirmListener(this)).setNegativeButton(this.adapter.activity.getString(R.string.cancel), null).create().show();
    }
}
