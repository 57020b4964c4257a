/*
 * HTTP client for the vendor's servers: a blocking fetch of one model's firmware list and an
 * asynchronous check for the latest app release. Both base URLs can be overridden with the
 * firmware.server and update.server system properties.
 */
package com.midarel.beaconconfig.b;

import android.content.Context;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirmwareClient {

    OkHttpClient client;
    public FirmwareClient(Context context) {
        client = new OkHttpClient();
    }

    /**
     * Runs synchronously, so it must be called off the Android main thread; model "X1" requests
     * <base>/firmwares/X1/list.json.
     */
    public String fetchFirmwareList(String model) {
        Request request = new Request.Builder()
                .url(System.getProperty("firmware.server", "http://static.beaconvendor.example")+"/firmwares/"+model+"/list.json")
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String res = null;
        if (response != null && response.isSuccessful()) {
            try {
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            response.close();
        }
        // Null on a network error, a non-success status or a failed body read.
        return res;
    }

    public void checkLatestVersion(Callback callback) {
        Request request = new Request.Builder()
                .url(System.getProperty("update.server", "http://downloads.beaconvendor.example")+"/download/app/beacon-utilities/android/latest.json")
                .build();
        // Returns at once; OkHttp calls the callback on its own worker thread.
        client.newCall(request).enqueue(callback);
    }
}
