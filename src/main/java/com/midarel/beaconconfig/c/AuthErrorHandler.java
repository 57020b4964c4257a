/*
 * Shows the recovery UI for a Google auth failure; CryptoUtils.showAuthError runs it on the UI
 * thread because it opens a dialog or starts an activity. Both paths use request code 1002, so the
 * outcome reaches the activity's onActivityResult under that code.
 */
package com.midarel.beaconconfig.c;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

final class AuthErrorHandler implements Runnable {
    final Exception e;
    final Activity activity;

    AuthErrorHandler(Exception e, Activity activity) {
        this.e = e;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked first because GooglePlayServicesAvailabilityException is itself a
        // UserRecoverableAuthException; any other exception type is ignored.
        if (e instanceof GooglePlayServicesAvailabilityException ) {
            int statusCode =  ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 1002);
            dialog.show();

        } else if (e instanceof UserRecoverableAuthException) {
            Intent intent = ((UserRecoverableAuthException) e).getIntent();
            activity.startActivityForResult(intent, 1002);
        }
    }
}
