/*
 * Dialog button handler that collects the update URL from the activity's version info, the APK
 * name and two string resources, hands them to a new ApkUpdater and starts it.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

import com.midarel.appupdate.ApkUpdater;
import com.midarel.beaconconfig.R;

class AboutUpgradeListener implements DialogInterface.OnClickListener {

    final AboutActivity aboutActivity;

    AboutUpgradeListener(AboutActivity aboutactivity) {

        this.aboutActivity = aboutactivity;

    }

    public void onClick(DialogInterface dialogInterface, int i) {

        // The application context is passed, not the activity, so the updater holds no reference
        // to the screen.
        ApkUpdater apkupdate =
                new ApkUpdater(aboutActivity.getApplicationContext(),
                        aboutActivity.versionInfo.getURL(),
                        aboutActivity.getApkName(),
                        aboutActivity.getResources().getString(R.string.app_name),
                        aboutActivity.getResources().getString(R.string.upgrade));

        apkupdate.start();

    }
}
