/*
 * Decides the next step after looking up a beacon in a project, based on the HTTP status. A 200
 * either finishes when the server status already matches activeMode or asks the activity to change
 * it. A 403 reports no authorization, a 404 starts EID registration, and any other code reports an
 * unknown error.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.google.sample.libproximitybeacon.bean.Beacon;
import com.google.sample.libproximitybeacon.bean.Status;
import com.midarel.beaconconfig.R;

import java.io.IOException;

import okhttp3.Response;

class ProjectResponseRunnable implements Runnable {
    final ProjectLookupCallback holder;
    final Response response;
    String responseStr;

    ProjectResponseRunnable(ProjectLookupCallback callback, Response response) {
        this.holder = callback;
        this.response = response;
        // Built in onResponse, off the UI thread, so the body is read here. It can be read only
        // once. If reading fails, responseStr stays null.
        try {
            this.responseStr = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Beacon beaconInServer;
        // Every branch ends with return. Only the status-change path leaves the progress dialog
        // open for handleProjectBeacon.
        switch (this.response.code()) {
            case 200:
                // A null or empty body gives no beacon, and the method then only closes the
                // progress dialog.
                beaconInServer = this.holder.activity.gson.fromJson(responseStr,
                        Beacon.class);
                if (beaconInServer != null) {
                    // The beacon already has the requested status
                    if ((this.holder.activity.activeMode && beaconInServer.getStatus() ==
                            Status.ACTIVE) || (!this.holder.activity.activeMode &&
                            beaconInServer.getStatus() == Status.INACTIVE)) {
                        // Passes true because the server state already matches, so no write is
                        // needed.
                        this.holder.activity.finishWithEid(true, this.holder.activity.eidName);
                        this.holder.activity.progressDialog.dismiss();
                        return;
                    } else {
                        // Status differs: for example, activeMode true with a server status of
                        // INACTIVE. The activity handles the change for this project with the same
                        // UID.
                        this.holder.activity.handleProjectBeacon(this.holder.activity.activeMode, this.holder.activity
                                .uid, this.holder.project);
                        return;
                    }
                }
                this.holder.activity.progressDialog.dismiss();
                return;
            case 403:
                this.holder.activity.progressDialog.dismiss();
                Toast.makeText(this.holder.activity, R.string
                        .this_google_account_no_authorization_in_this_project, Toast.LENGTH_SHORT).show();
                return;
            // Not found means the UID has no EID in this project yet, so the code shows a toast
            // and then starts registration for the same project.
            case 404:
                this.holder.activity.progressDialog.dismiss();
                Toast.makeText(this.holder.activity, R.string.uid_has_not_been_registered_as_eid,
                        Toast.LENGTH_SHORT)
                        .show();
                this.holder.activity.registerEidForProject(this.holder.project);
                return;
            // Any other status, such as 500, only closes the dialog and shows the unknown-error
            // toast.
            default:
                this.holder.activity.progressDialog.dismiss();
                Toast.makeText(this.holder.activity, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
