/*
 * Receives the eidparams response for EidRegisterActivity. It passes the response, or the network
 * failure, to runnables that get this callback and through it the activity.
 */
package com.midarel.beaconconfig.ui.v4;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp invokes these callbacks off the main thread, so both hand over to the UI thread before
 * touching views.
 */
class EidParamsCallback implements Callback {
    final EidRegisterActivity activity;

     EidParamsCallback(EidRegisterActivity eidRegisterActivity) {
        activity = eidRegisterActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new NetworkFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The response is passed on unread; EidParamsResponseRunnable handles it on the UI thread.
        activity.runOnUiThread(new EidParamsResponseRunnable(this, response));
    }
}
