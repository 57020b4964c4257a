/*
 * Guards entry to the key list screen with the stored password. An empty field gets an inline
 * error, a wrong password gets a toast, and a match opens SettingKeyActivity and closes this
 * screen.
 */
package com.midarel.beaconconfig.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.CryptoUtils;

class KeyAuthClickListener implements View.OnClickListener {
    final SettingKeyAuthenticationActivity activity;

    KeyAuthClickListener(SettingKeyAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String password = this.activity.passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            this.activity.passwordInput.setError(this.activity.getString(R.string.password_not_be_null));
        } else if (!CryptoUtils.sha1(password).equals(this.activity.application.settingsPrefs.getString("KEY_PASSWORD", ""))) {
            Toast.makeText(this.activity, this.activity.getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this.activity, SettingKeyActivity.class);
            this.activity.startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the key list does
            // not return to the password prompt.
            this.activity.finish();
        }
    }
}
