/*
 * Fetches a model's firmware list by building a fixed-host URL and passing it to HttpUtils as a
 * GET, returning that call's string result.
 */
package com.midarel.beaconconfig.net;

import android.content.Context;

public class NetUtils {
    private static final String LIST_JSON = "list.json";
    private static final String SLANT = "/";
    HttpUtils httpUtils;

    public NetUtils(Context context) {
        this.httpUtils = new HttpUtils(context);
    }

    public String getFirmwareVersion(String model) {
        // For model "X1" the path ends in firmwares/X1/list.json.
        String url = "https://static.firmware-host.example/firmwares/" + model + SLANT + LIST_JSON;
        return httpUtils.netCommunicate(url, null, null, null, "GET");
    }
}
