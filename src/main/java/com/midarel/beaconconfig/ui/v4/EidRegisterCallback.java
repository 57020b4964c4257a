/*
 * OkHttp callback for the EID registration request. It posts a network failure to the UI thread as
 * EidRegisterFailureRunnable, and any HTTP response, error codes included, as
 * RegisterResponseRunnable.
 */
package com.midarel.beaconconfig.ui.v4;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class EidRegisterCallback implements Callback {
    final EidRegisterActivity activity;

    EidRegisterCallback(EidRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.activity.runOnUiThread(new EidRegisterFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.activity.runOnUiThread(new RegisterResponseRunnable(this, response));
    }
}
