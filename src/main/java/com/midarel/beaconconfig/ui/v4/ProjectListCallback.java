package com.midarel.beaconconfig.ui.v4;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ProjectListCallback implements Callback {

    final GoogleAccountProjectsActivity activity;

    ProjectListCallback(GoogleAccountProjectsActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the request could not be executed due to cancellation, a connectivity problem or
     * timeout. Because networks can fail during an exchange, it is possible that the remote server
     * accepted the request before the failure.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // A null call selects the authorization path, which requests a new token. Any failure that
        // carries a real call is reported as a network error instead.
        if (call == null) {
            activity.runOnUiThread(new OAuthTokenRunnable(this));
        } else {
            activity.runOnUiThread(new NetworkErrorRunnable(this));
        }
    }

    /**
     * Called when the HTTP response was successfully returned by the remote server. The callback may
     * proceed to read the response body with {@link Response#body}. The response is still live until
     * its response body is closed with {@code response.body().close()}. The recipient of the callback
     * may even consume the response body on another thread.
     * <p>
     * <p>Note that transport-layer success (receiving a HTTP response code, headers and body) does
     * not necessarily indicate application-layer success: {@code response} may still indicate an
     * unhappy HTTP response code like 404 or 500.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Every HTTP status is passed on, including error codes. The runnable reads the body as it
        // is built here, off the UI thread.
        activity.runOnUiThread(new ProjectListResponseRunnable(this, response));
    }
}
