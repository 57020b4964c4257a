/*
 * Handles the result of a broadcast key write. On success, firmware 2.3 gets a toast and a key
 * label chosen from the beacon's secure broadcast interval, while firmware 3.0 or 3.1 with a
 * pending checkedIndex writes the selected broadcast key through the beacon connection and clears
 * the index. Any nonzero code shows the save_key_failed toast.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beaconconfig.R;

class SaveKeyResultTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;
    final Beacon beacon;

    SaveKeyResultTask(SettingsActivity activity, int resultCode, Beacon beacon) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            // firmwareVersion is matched with equals on exact strings, so it must be non-null; on
            // success any version other than 2.3, 3.0 or 3.1 does nothing.
            if (activity.firmwareVersion.equals("2.3")) {
                Toast.makeText(activity, R.string.save_succ, Toast.LENGTH_SHORT).show();
                // 更新界面显示
                if (beacon.getSecureBroadcastInterval() == SecureBroadcastInterval.DISABLED) {
                    activity.settingKeyText.setText(activity.getString(R.string.disabled));
                } else {
                    activity.settingKeyText.setText(activity.getString(R.string.enabled));
                }
            } else if ((activity.firmwareVersion.equals("3.0")
                    || activity.firmwareVersion.equals("3.1")) && activity.checkedIndex > 0) {
                // checkedIndex is one-based into broadcastKeys; it is used once, so a later
                // rotation write chains nothing.
                activity.midarelApp.beaconConnection.writeBroadcastKey(activity.broadcastKeys.get(activity.checkedIndex - 1).getKey());
                activity.checkedIndex = 0;
            }
        } else {
        	Toast.makeText(activity, R.string.save_key_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
