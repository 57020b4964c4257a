package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button handler that opens GoogleAccountProjectsActivity for a result. It passes the
 * settings activity's account name, the beacon UID and the action flag as extras.
 */
class StartProjectsOnClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity_v4 activity;
    /**
     * Sent unchanged as the ACTION extra, and only the started activity interprets it.
     */
    final boolean action;
    final String uid;

    StartProjectsOnClickListener(SettingsActivity_v4 activity, String uid, boolean action) {
        this.activity = activity;
        this.uid = uid;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(this.activity, GoogleAccountProjectsActivity.class);
        intent.putExtra("GOOGLE_ACCOUNT", this.activity.accountName);
        intent.putExtra("EXTRA_BEACON_UID", this.uid);
        intent.putExtra("ACTION", this.action);
        // Starting for a result means the outcome returns to this settings activity with request
        // code 0.
        this.activity.startActivityForResult(intent, 0);
    }
}
