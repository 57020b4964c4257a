/*
 * Reports the outcome of a secret setting save: on resultCode 0 a success toast and settingKeyText
 * set from beacon.isSecretEnabled(), otherwise a failure toast.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;

class SecretSaveResultTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;
    final Beacon beacon;

    SecretSaveResultTask(SettingsActivity activity, int resultCode, Beacon beacon) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            Toast.makeText(activity, R.string.save_succ, Toast.LENGTH_SHORT).show();
            // 更新输入密钥界面的状态
            if (beacon.isSecretEnabled()) {
                activity.settingKeyText.setText(activity.getString(R.string.enabled));
            } else {
                activity.settingKeyText.setText(activity.getString(R.string.disabled));
            }
        } else {
            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
