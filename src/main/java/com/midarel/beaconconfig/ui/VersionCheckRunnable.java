package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class VersionCheckRunnable implements Runnable {

    final AboutUpdateCallback activity;
    final String body;

    VersionCheckRunnable(AboutUpdateCallback cb, String res) {
        activity = cb;
        body = res;
    }

    @Override
    public void run() {
        // The body was read by the callback, off the main thread.
        activity.activity.versionJson = body;
        // With flag set, only a newer version shows anything. Without it, the user gets
        // either the update prompt or an up-to-date toast.
        if (activity.activity.getAppVersionCode() < activity.activity.parseVersionCode()) {
            if (activity.flag) {
                activity.activity.badge.show();
            } else {
                activity.activity.showUpgradeDialog();
            }
        } else if (!activity.flag) {
            Toast.makeText(activity.activity.context,
                    activity.activity.getString(R.string.current_latest_version), Toast.LENGTH_LONG).show();
        }
    }
}
