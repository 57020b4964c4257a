/*
 * Validates a new key password, saves it and moves on to the key list. The checks run in order:
 * password empty, confirmation empty, then mismatch. The first failure focuses its field and sets
 * an inline error, and nothing is saved.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class KeyPasswordSaveListener implements View.OnClickListener {
    final SettingKeyPasswordActivity activity;

    KeyPasswordSaveListener(SettingKeyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String password = this.activity.passwordInput.getText().toString();
        String confirm = this.activity.confirmInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            this.activity.passwordInput.requestFocus();
            this.activity.passwordInput.setError(this.activity.getString(R.string.password_not_be_null));
        } else if (TextUtils.isEmpty(confirm)) {
            this.activity.confirmInput.requestFocus();
            this.activity.confirmInput.setError(this.activity.getString(R.string.password_not_be_null));
        } else if (!password.equals(confirm)) {
            this.activity.confirmInput.requestFocus();
            this.activity.confirmInput.setError(this.activity.getString(R.string.password));
        } else {
            // Only reached when both entries are non-empty and equal. After saving, the key list
            // opens and this screen is finished, so Back skips it.
            this.activity.savePassword(password);
            Toast.makeText(this.activity, this.activity.getString(R.string.save_succ), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(this.activity, SettingKeyActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
