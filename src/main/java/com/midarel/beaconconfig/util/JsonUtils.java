/*
 * Parses a JSON array string into a list of FirmwareVersion objects using one shared Gson
 * instance. A null input returns null rather than an empty list.
 */
package com.midarel.beaconconfig.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midarel.beaconconfig.dfu.bean.FirmwareVersion;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils {

	private static Gson gson = new Gson();

	public static ArrayList<FirmwareVersion> getFirmwareVersion(String json) {
		ArrayList<FirmwareVersion> firmwareVersionList = null;
		if(json != null) {
			// The anonymous TypeToken subclass captures the full generic type, so Gson builds
			// FirmwareVersion elements instead of generic maps.
			Type type = new TypeToken<ArrayList<FirmwareVersion>>(){}.getType();
			firmwareVersionList = gson.fromJson(json, type);
		}
		return firmwareVersionList;
	}
}
