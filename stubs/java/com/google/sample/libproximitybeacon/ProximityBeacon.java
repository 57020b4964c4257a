// Stands in for the Proximity Beacon API client of Google's libproximitybeacon sample (okhttp3 form).
package com.google.sample.libproximitybeacon;

import okhttp3.Callback;

/**
 * Each call reports asynchronously through the OkHttp callback. beaconName is "beacons/{type}!{hex id}".
 */
public interface ProximityBeacon {

    void getEidParams(Callback callback);

    void getBeacon(Callback callback, String beaconName, String projectId);

    void activateBeacon(Callback callback, String beaconName, String projectId);

    void deactivateBeacon(Callback callback, String beaconName, String projectId);

    void registerBeacon(Callback callback, String json, String projectId);
}
