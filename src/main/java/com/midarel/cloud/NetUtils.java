/*
 * Uploads a batch of CloudRecord rows as one signed HTTP PUT. uploadBeacons calls createURLAndBody
 * to build a path listing every device id plus a Gson JSON body, then createSignature to set a
 * timestamp nonce and a hex HMAC-SHA256 signature, then addSignatureHeader to copy those into
 * request headers. The nonce and signature live in instance fields shared by those two methods, so
 * createSignature must run before addSignatureHeader, and each upload overwrites them. The outcome
 * goes to BeaconUploadHandler, which only logs it.
 */
package com.midarel.cloud;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

class NetUtils {
    public static final String TAG = NetUtils.class.getSimpleName();
    private static final String URL = "https://cloud-api.beacon-cloud.example";
    private static final String UPLOAD_BEACONS = "/beacons/";
    private static final String UPLOAD_BEACONS_END = "?type=multi";
    /**
     * Header names carrying the app key, the nonce and the signature.
     */
    private static final String X_ACCESS_KEY = "x-access-key";
    private static final String X_ACCESS_NONCE = "x-access-nonce";
    private static final String X_ACCESS_SIGNATURE = "x-access-signature";
    /**
     * Key and secret come from the constructor; nonce and signature are rewritten by
     * createSignature on every upload.
     */
    private String X_ACCESS_KEY_VALUE = null;
    private String X_ACCESS_SECRET = null;
    private String X_ACCESS_NONCE_VALUE = null;
    private String X_ACCESS_SIGNATURE_VALUE = null;
    private Context context;
    private AsyncHttpClient client;

    NetUtils(Context context, String appKey, String appSecret) {
        this.context = context;
        X_ACCESS_KEY_VALUE = appKey;
        X_ACCESS_SECRET = appSecret;
        client = new AsyncHttpClient();
    }

    private void addSignatureHeader(ArrayList<Header> headerList) {
        // Must follow createSignature; before its first call the nonce and signature fields are
        // still null.
        headerList.add(new BasicHeader(X_ACCESS_KEY, X_ACCESS_KEY_VALUE));
        headerList.add(new BasicHeader(X_ACCESS_NONCE, X_ACCESS_NONCE_VALUE));
        headerList.add(new BasicHeader(X_ACCESS_SIGNATURE,
                X_ACCESS_SIGNATURE_VALUE));
    }

    private void createSignature(String url, String body, String method) {
        // nonce: current timestamp in milliseconds
        X_ACCESS_NONCE_VALUE = String.valueOf((new Date()).getTime());
        // The signed text is nonce, method, URL and body joined with no separators; nonce 123,
        // PUT, URL U and body B sign "123PUTUB". A null body is left off.
        if (body == null) {
            X_ACCESS_SIGNATURE_VALUE = X_ACCESS_NONCE_VALUE + method + url;
        } else {
            X_ACCESS_SIGNATURE_VALUE = X_ACCESS_NONCE_VALUE + method + url
                    + body;
        }
        // Message bytes and secret bytes go to HmacUtil.hmacSha256, and the digest is turned into
        // lowercase hex by bytesToHexString.
        X_ACCESS_SIGNATURE_VALUE = bytesToHexString(HmacUtil.hmacSha256(
                X_ACCESS_SIGNATURE_VALUE.getBytes(), X_ACCESS_SECRET.getBytes()));
    }

    private void createURLAndBody(String[] args, ArrayList<CloudRecord> recordList) {
        // Results are returned through args: args[0] gets the URL and args[1] the JSON body, so
        // args needs at least two slots.
        StringBuilder url = new StringBuilder(URL + UPLOAD_BEACONS);
        ArrayList<Beacons> beacons = new ArrayList<Beacons>();

        for (CloudRecord cloudRecord : recordList) {
            // Every device id is followed by a comma; the last one is removed after the loop.
            url.append(cloudRecord.getDeviceId() + ",");
            Beacons beaconsTemp = new Beacons();
            beaconsTemp.mac = cloudRecord.getDeviceId();

            SensorData sensorData = new SensorData();
            // The time columns 1–3 are not sent.
            sensorData.light = cloudRecord.getLight();
            sensorData.power = cloudRecord.getPower();
            sensorData.temperature = cloudRecord.getTemperature();
            sensorData.accelerometer = cloudRecord.getAccelerometer();

            beaconsTemp.sensorData = sensorData;

            SettingData settingData = new SettingData();
            settingData.firmwareVersion = cloudRecord.getFirmwareVersion();
            settingData.workMode = cloudRecord.getWorkMode();
            settingData.transmitPower = cloudRecord.getTransmitPower();
            settingData.advertisingInterval = cloudRecord.getAdvertisingInterval();
            settingData.hasPassword = cloudRecord.getHasPassword();
            settingData.isEncrypt = cloudRecord.getIsEncrypt();
            settingData.antennaType = cloudRecord.getAntennaType();

            beaconsTemp.settingData = settingData;

            Location location = new Location();
            location.lat = cloudRecord.getLat();
            location.lon = cloudRecord.getLon();

            beaconsTemp.location = location;

            beaconsTemp.UMM = cloudRecord.getUmm();

            beacons.add(beaconsTemp);

        }

        UploadBeacon uploadBeacon = new UploadBeacon();
        uploadBeacon.beacons = beacons;

        // Drops the trailing comma, so ids A and B give the path /beacons/A,B?type=multi; with an
        // empty list it removes the path's final slash instead.
        url.deleteCharAt(url.length() - 1);
        url.append(UPLOAD_BEACONS_END);

        args[0] = url.toString();
        // The body holds one entry per record, in list order, each with mac, sensor, setting and
        // location data plus UMM.
        args[1] = new Gson().toJson(uploadBeacon);
    }

    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for null or empty input; otherwise lowercase hex with two digits per byte.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns the signed byte into 0 to 255: byte -1 becomes 255, giving "ff"; a
            // value below 16 such as 10 gives "a", which is padded to "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public void uploadBeacons(BeaconDBDao beaconDBDao,
                              ArrayList<CloudRecord> recordList) {
        Log.d(TAG, "upload beacons");

        // Two-slot array through which createURLAndBody returns the URL and the body.
        String[] args = new String[2];
        createURLAndBody(args, recordList);

        String url = args[0];
        String body = args[1];
        Log.d(TAG, body);

        StringEntity entity = null;

        try {
            // If UTF-8 is rejected the exception is printed and the entity stays null, and the
            // request is still sent.
            entity = new StringEntity(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Turns off the client's URL encoding so the URL is sent exactly as built, the same string
        // that was signed.
        client.setURLEncodingEnabled(false);

        // The method string is part of the signed text, so it must match the client.put call
        // below.
        createSignature(url, body, "PUT");

        ArrayList<Header> headerList = new ArrayList<Header>();
        // The content type is set here as a header, so the contentType argument of put is null.
        headerList.add(new BasicHeader("Content-Type", "application/json"));
        addSignatureHeader(headerList);
        Header[] headers = new Header[headerList.size()];
        headers = headerList.toArray(headers);
        try {
            // Exceptions thrown while starting the request are logged at info level, not rethrown;
            // the handler receives this instance, the records and the DAO.
            client.put(context, url, headers, entity, null,
                    new BeaconUploadHandler(this, recordList, beaconDBDao));
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

    }

}
