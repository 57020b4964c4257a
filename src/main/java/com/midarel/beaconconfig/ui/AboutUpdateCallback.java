package com.midarel.beaconconfig.ui;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp calls back off the main thread, so both outcomes are posted to the UI thread before
 * touching views.
 */
class AboutUpdateCallback implements Callback
{
    final AboutActivity activity;
    final boolean flag;

    AboutUpdateCallback(AboutActivity activity, boolean flag)
    {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        this.activity.runOnUiThread(new NetworkErrorToastTask(this));
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        this.activity.runOnUiThread(new VersionCheckRunnable(this, response));
    }
}
