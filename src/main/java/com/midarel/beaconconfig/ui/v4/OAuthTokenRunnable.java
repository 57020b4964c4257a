/*
 * Runs on the UI thread when ProjectListCallback gets a failure with a null call: hides the
 * progress dialog, then starts an AuthTokenTask for the activity's account with the cloud-platform
 * OAuth2 scope.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.beaconconfig.b.AuthTokenTask;

class OAuthTokenRunnable implements Runnable {

    final ProjectListCallback parent;

    OAuthTokenRunnable(ProjectListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        //弹出授权对话框
        parent.activity.progressDialog.dismiss();
        AuthTokenTask authTokenTask = new AuthTokenTask(parent.activity, parent.activity.account,
                "oauth2:https://www.googleapis.com/auth/cloud-platform");
        authTokenTask.execute();
    }
}
