/*
 * Receives the result of the PUT started by NetUtils.uploadBeacons and writes it to the log under
 * NetUtils.TAG: the status code at debug level on success, the status code and error at info level
 * on failure.
 */
package com.midarel.cloud;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

class BeaconUploadHandler extends AsyncHttpResponseHandler {

    final NetUtils netUtils;
    /**
     * Raw ArrayList type; the constructor fills it with the CloudRecord list that was uploaded.
     */
    final ArrayList beacons;
    final BeaconDBDao dao;

    BeaconUploadHandler(NetUtils netUtils, ArrayList<CloudRecord> beacons, BeaconDBDao beaconDBDao) {
        this.netUtils = netUtils;
        this.beacons = beacons;
        this.dao = beaconDBDao;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Log.d(NetUtils.TAG, "upload beacons success: " + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.i(NetUtils.TAG, "upload beacons failure: " + statusCode + " " + error);
    }
}
