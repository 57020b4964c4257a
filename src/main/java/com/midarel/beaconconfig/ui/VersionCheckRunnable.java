package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class VersionCheckRunnable implements Runnable {

    final AboutUpdateCallback callback;
    final String body;

    VersionCheckRunnable(AboutUpdateCallback cb, String res) {
        callback = cb;
        body = res;
    }

    @Override
    public void run() {
        // The body was read by the callback, off the main thread.
        callback.activity.versionJson = body;
        // With backgroundCheck set, only a newer version shows anything. Without it, the user gets
        // either the update prompt or an up-to-date toast.
        if (callback.activity.getAppVersionCode() < callback.activity.parseVersionCode()) {
            if (callback.backgroundCheck) {
                callback.activity.badge.show();
            } else {
                callback.activity.showUpgradeDialog();
            }
        } else if (!callback.backgroundCheck) {
            Toast.makeText(callback.activity.context,
                    callback.activity.getString(R.string.current_latest_version), Toast.LENGTH_LONG).show();
        }
    }
}
