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
    final boolean backgroundCheck;

    AboutUpdateCallback(AboutActivity activity, boolean backgroundCheck)
    {
        this.activity = activity;
        this.backgroundCheck = backgroundCheck;
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        this.activity.runOnUiThread(new NetworkErrorToastTask(this));
    }

    /**
     * The body is read here, off the main thread. An HTTP error status or a failed read is handled
     * as a network failure.
     */
    @Override
    public void onResponse(Call call, Response response)
    {
        try {
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            this.activity.runOnUiThread(new VersionCheckRunnable(this, response.body().string()));
        } catch (IOException e) {
            onFailure(call, e);
        }
    }
}
