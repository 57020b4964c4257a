/*
 * Parses firmware list JSON into FirmwareEntry objects through one shared Gson instance.
 */
package com.midarel.beaconconfig.c;

import com.google.gson.Gson;
import com.midarel.beaconconfig.dfu.firmware.FirmwareEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils {
    private static Gson gson = new Gson();
    public static ArrayList<FirmwareEntry> parseFirmwareList(String json) {
        ArrayList<FirmwareEntry> list = null;
        if (json != null) {
            // The type token carries the generic element type, which Gson needs to build a list of
            // FirmwareEntry; null JSON skips parsing and returns null.
            Type collectionType = new FirmwareListTypeToken().getType();
            list = gson.fromJson(json, collectionType);
        }
        return list;
    }

}
