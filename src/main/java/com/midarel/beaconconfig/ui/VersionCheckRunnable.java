package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

import java.io.IOException;

import okhttp3.Response;

class VersionCheckRunnable implements Runnable {

    final AboutUpdateCallback activity;
    final Response response;

    VersionCheckRunnable(AboutUpdateCallback cb, Response res) {
        activity = cb;
        response = res;
    }

    @Override
    public void run() {
        try {
            // The body can be read once. If reading fails, versionJson keeps its old value
            // and the comparison still runs.
            activity.activity.versionJson = response.body().string();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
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
