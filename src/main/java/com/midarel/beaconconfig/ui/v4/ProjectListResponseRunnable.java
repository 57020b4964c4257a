/*
 * Carries one project-list HTTP response over to view work. The constructor reads the body on the
 * callback thread, and run does all the view work: it dismisses the progress dialog and then acts
 * on the status code.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.google.cloud.resource.mng.bean.ProjectListRsp;

import java.io.IOException;

import okhttp3.Response;

/**
 * 获取到projectList后的回调
 */
class ProjectListResponseRunnable implements Runnable {

    /**
     * The screen is reached through parent.activity, and run updates that activity's dialog, Gson
     * result and list.
     */
    final ProjectListCallback parent;
    final Response response;
    /**
     * Null if reading the body failed. run checks it only for status 200.
     */
    String projectsResult;

    ProjectListResponseRunnable(ProjectListCallback parent, Response response) {
        this.parent = parent;
        this.response = response;
        // Built in onResponse, off the UI thread, so the body is read here. An IOException is
        // printed and leaves projectsResult null.
        try {
            projectsResult = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Dismissed before the switch, so every status ends the loading state whether or not it is
        // handled.
        parent.activity.progressDialog.dismiss();
        // Only 200, 404 and 403 are handled. Any other status just dismisses the progress dialog
        // and shows nothing.
        switch (response.code()) {
            case 200:
                // A body that could not be read shows neither the project list nor the
                // empty-account toast.
                if (projectsResult != null) {
                    // Stored on the activity before showProjects runs, because showProjects and
                    // later onItemClick both read it.
                    parent.activity.projectListRsp = parent.activity.gson.fromJson(projectsResult,
                            ProjectListRsp.class);
                    // A null parse result and a missing or empty project list (the API leaves the
                    // field out when there is none) all end in the no-project toast.
                    if (parent.activity.projectListRsp != null
                            && parent.activity.projectListRsp.getProjects() != null
                            && parent.activity.projectListRsp.getProjects().size() != 0) {
                        parent.activity.showProjects();
                    } else {
                        Toast.makeText(parent.activity,
                                R.string.no_project_in_account,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 404:
                Toast.makeText(parent.activity,
                        R.string.uid_has_not_been_registered_as_eid,
                        Toast.LENGTH_SHORT).show();
                break;
            case 403:
                Toast.makeText(parent.activity,
                        R.string.this_google_account_no_authorization_in_this_project,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
