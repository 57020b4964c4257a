/*
 * OkHttp callback for a request made from GoogleAccountProjectsActivity. Both outcomes move to the
 * UI thread, and each runnable gets this callback so it can reach the activity and the showDialog
 * flag.
 */
package com.midarel.beaconconfig.ui.v4;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class BeaconStatusCallback implements Callback {
    /**
     * Carried through to the runnables; this class does not read it.
     */
    final boolean showDialog;
    final GoogleAccountProjectsActivity activity;

    BeaconStatusCallback(GoogleAccountProjectsActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        //stop dialog
        activity.progressDialog.dismiss();
        // The failure message is shown on the UI thread.
        activity.runOnUiThread(new CheckNetworkRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The response, whatever its status, is handed to SaveResultRunnable on the UI thread.
        activity.runOnUiThread(new SaveResultRunnable(this, response));
    }
}
