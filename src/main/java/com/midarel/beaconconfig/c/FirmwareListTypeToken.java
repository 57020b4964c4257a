/*
 * Captures the generic type ArrayList<FirmwareEntry> so Gson can parse the firmware list into that
 * list type.
 */
package com.midarel.beaconconfig.c;

import com.google.gson.reflect.TypeToken;
import com.midarel.beaconconfig.dfu.firmware.FirmwareEntry;

import java.util.ArrayList;

final class FirmwareListTypeToken extends TypeToken<ArrayList<FirmwareEntry>>{

}
