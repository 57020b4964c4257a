/*
 * Turns an integer DFU error into a log line: known codes get fixed text, and the rest are tested
 * against three flag masks whose bits are removed to show the underlying code.
 */
package com.midarel.beaconconfig.dfu.error;

import com.midarel.beaconconfig.dfu.DfuService;

/**
 * Turns an error code broadcast by DfuService into text for the log.
 */
public class DfuErrorMessages {

    public static String getMessage(int error) {
        switch (error) {
            case DfuService.ERROR_DEVICE_DISCONNECTED:
                return "DFU DEVICE DISCONNECTED";
            case DfuService.ERROR_FILE_NOT_FOUND:
                return "DFU FILE NOT FOUND";
            case DfuService.ERROR_FILE_IO_EXCEPTION:
                return "DFU FILE IO EXCEPTION";
            case DfuService.ERROR_SERVICE_DISCOVERY_NOT_STARTED:
                return "DFU SERVICE DISCOVERY NOT STARTED";
            case DfuService.ERROR_SERVICE_NOT_FOUND:
                return "DFU SERVICE NOT FOUND";
            case DfuService.ERROR_CHARACTERISTICS_NOT_FOUND:
                return "DFU CHARACTERISTICS NOT FOUND";
        }
        // The masks are tested in this order, so a code carrying several flag bits is reported
        // under the first that matches: connection state, then connection, then remote.
        if ((error & DfuService.ERROR_CONNECTION_STATE_MASK) != 0) {
            // Clearing the flag bit leaves the underlying status; a code matching no case and no
            // flag falls through to the unknown text.
            return "GATT CONNECTION ERROR " + (error & ~DfuService.ERROR_CONNECTION_STATE_MASK);
        }
        if ((error & DfuService.ERROR_CONNECTION_MASK) != 0) {
            return "GATT ERROR " + (error & ~DfuService.ERROR_CONNECTION_MASK);
        }
        if ((error & DfuService.ERROR_REMOTE_MASK) != 0) {
            return "REMOTE DFU ERROR " + (error & ~DfuService.ERROR_REMOTE_MASK);
        }
        return "UNKNOWN DFU ERROR " + error;
    }
}
