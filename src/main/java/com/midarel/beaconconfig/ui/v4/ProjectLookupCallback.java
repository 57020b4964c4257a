/*
 * OkHttp callback for looking up the beacon in one Google Cloud project. It keeps the activity and
 * that project so the response runnable can register, update or finish for the same project, and
 * it hands both outcomes to the UI thread.
 */
package com.midarel.beaconconfig.ui.v4;

import com.midarel.google.cloud.resource.mng.bean.Project;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ProjectLookupCallback implements Callback {
    final GoogleAccountProjectsActivity activity;
    /**
     * The project that the lookup targeted. It is passed on to registration or status handling.
     */
    final Project project;

    ProjectLookupCallback(GoogleAccountProjectsActivity activity, Project project) {
        this.activity = activity;
        this.project = project;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.activity.progressDialog.dismiss();
        this.activity.runOnUiThread(new ProjectFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.activity.runOnUiThread(new ProjectResponseRunnable(this, response));
    }
}
