package com.midarel.cloud;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
 * Holds the record list sent in this request (the same instance used to build its URL and body)
 * and the DAO passed to uploadBeacons.
 */
class BeaconUploadHandler extends AsyncHttpResponseHandler {

    final NetUtils netUtils;
    final ArrayList beacons;
    final BeaconDBDao dao;

    BeaconUploadHandler(NetUtils netUtils, ArrayList<CloudRecord> beacons, BeaconDBDao beaconDBDao) {
        this.netUtils = netUtils;
        this.beacons = beacons;
        this.dao = beaconDBDao;
    }
}
