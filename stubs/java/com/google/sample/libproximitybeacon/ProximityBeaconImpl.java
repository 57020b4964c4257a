// Stands in for the Proximity Beacon API client of Google's libproximitybeacon sample (okhttp3 form).
// The server is https://proximitybeacon.googleapis.com unless the system property google.api.server names another.
package com.google.sample.libproximitybeacon;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProximityBeaconImpl implements ProximityBeacon {

    private static final String TAG = ProximityBeaconImpl.class.getSimpleName();

    public static final String SCOPE =
            "oauth2:https://www.googleapis.com/auth/userlocation.beacon.registry";

    private static final String SERVER = "https://proximitybeacon.googleapis.com";

    public static final MediaType MEDIA_TYPE_JSON =
            MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    private final String account;
    private final OkHttpClient httpClient;

    /**
     * Fetches the token off the main thread, then enqueues the request; a null json means GET.
     */
    private class AuthTask extends AsyncTask<Void, Void, Void> {
        private final String urlPart;
        private final String json;
        private final Callback callback;

        AuthTask(String urlPart, String json, Callback callback) {
            this.urlPart = urlPart;
            this.json = json;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String token = GoogleAuthUtil.getToken(context, account, SCOPE);
                Request.Builder builder = new Request.Builder()
                        .header("Authorization", "Bearer " + token)
                        .url(System.getProperty("google.api.server", SERVER) + "/v1beta1/" + urlPart);
                if (json != null) {
                    builder.post(RequestBody.create(MEDIA_TYPE_JSON, json));
                }
                httpClient.newCall(builder.build()).enqueue(callback);
            } catch (Exception e) {
                // As in ProjectImpl, a null Call tells the caller that no request was sent.
                Log.e(TAG, "token", e);
                callback.onFailure(null, new IOException(e.getMessage(), e));
            }
            return null;
        }
    }

    public ProximityBeaconImpl(Context context, String account, long timeoutMillis) {
        this.context = context;
        this.account = account;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public void getEidParams(Callback callback) {
        new AuthTask("eidparams", null, callback).execute();
    }

    @Override
    public void getBeacon(Callback callback, String beaconName, String projectId) {
        new AuthTask(beaconName + "?projectId=" + projectId, null, callback).execute();
    }

    @Override
    public void activateBeacon(Callback callback, String beaconName, String projectId) {
        new AuthTask(beaconName + ":activate?projectId=" + projectId, "", callback).execute();
    }

    @Override
    public void deactivateBeacon(Callback callback, String beaconName, String projectId) {
        new AuthTask(beaconName + ":deactivate?projectId=" + projectId, "", callback).execute();
    }

    @Override
    public void registerBeacon(Callback callback, String json, String projectId) {
        new AuthTask("beacons:register?projectId=" + projectId, json, callback).execute();
    }
}
