/*
 * Decodes the service data that a scanned BLE advertisement carries under the 16-bit UUID "80E7"
 * into an E780 status record. createE780 pulls that data from the scan record and hands it to
 * parseE780. parseE780 reads the versions, major and minor at fixed offsets, then picks the
 * remaining layout from the hardware and firmware bytes. When no layout matches, the other fields
 * keep their defaults.
 */
package com.midarel.beacon.kit;

import android.os.ParcelUuid;

import com.android.scanner.ScanBLEResult;
import com.android.scanner.UuidUtils;

class E780 extends MidarelUUID {
    static private final int DATA_START_INDEX = 0;
    String firmwareVersion;
    String hardwareVersion;
    String sn;
    int batteryLevel;
    Double light;
    Integer temperature;
    /**
     * Stays UNKNOWN when the hardware and firmware pair matches neither layout in parseE780.
     */
    Beacon.MovingState movingState = Beacon.MovingState.UNKNOWN;
    int accelerometerCount;
    Integer major;
    Integer minor;
    boolean isSecretEnabled;

    static E780 createE780(ScanBLEResult scanBLEResult){
        E780 statusBeacon = null;
        // Returns null when the record lists no service UUIDs or holds no data for this UUID.
        if (scanBLEResult.getScanRecord().getServiceUuids() != null) {
            ParcelUuid statusBeaconUuid = UuidUtils.parseUuid("80E7");
            byte[] data = scanBLEResult.getScanRecord().getServiceData(statusBeaconUuid);
            if (data != null) {
                statusBeacon = parseE780(data);
            }
        }
        return statusBeacon;
    }

    // Service data layout depends on hardware type (byte 0) and firmware version (byte 1).
    private static E780 parseE780(byte[] data) {
        int dataLength = 23;
        E780 statusBeacon = null;
        // Any length other than 23 yields null, so callers must handle null.
        if (data.length == dataLength) {
            statusBeacon = new E780();
            int hardwareType = data[DATA_START_INDEX] & 0xff;
            statusBeacon.hardwareVersion = Integer.toHexString(hardwareType).toUpperCase();

            int firmwareType = data[DATA_START_INDEX + 1] & 0xff;
            // Splits the byte into its high and low nibbles, so 0x23 gives "2.3" and 0xAB gives
            // "A.B".
            statusBeacon.firmwareVersion = (Integer.toHexString(firmwareType / 16) + "." + Integer.toHexString(firmwareType % 16)).toUpperCase();
            // Major and minor are big-endian, so bytes 0x01 then 0x02 give 258.
            statusBeacon.major = ((data[DATA_START_INDEX + 8] & 0xff) << 8) + (data[DATA_START_INDEX + 9] & 0xff);
            statusBeacon.minor = ((data[DATA_START_INDEX + 10] & 0xff) << 8) + (data[DATA_START_INDEX + 11] & 0xff);
            // Hardware 0xA0 with firmware 1.0 carries a 6-byte serial and a battery level only, so
            // the sensor values are left empty and motion is marked DISABLED.
            if (hardwareType == 0xa0 && firmwareType == 0x10) {
                byte[] snBytes = new byte[6];
                System.arraycopy(data, DATA_START_INDEX + 12, snBytes, 0, snBytes.length);
                statusBeacon.sn = parseSN(snBytes);
                statusBeacon.batteryLevel = data[DATA_START_INDEX + 18] & 0xff;

                statusBeacon.temperature = null;
                statusBeacon.light = null;
                statusBeacon.accelerometerCount = 0;
                statusBeacon.movingState = Beacon.MovingState.DISABLED;
            } else if (hardwareType == 0xb0 && firmwareType >= 0x20) {
                byte[] snBytes = new byte[3];
                System.arraycopy(data, DATA_START_INDEX + 12, snBytes, 0, snBytes.length);
                statusBeacon.sn = parseSN(snBytes);
                statusBeacon.batteryLevel = data[DATA_START_INDEX + 15] & 0xff;
                statusBeacon.temperature = parseTemperature(data[DATA_START_INDEX + 16]);
                statusBeacon.light = parseBrightnessLux(data[DATA_START_INDEX + 17], data[DATA_START_INDEX + 18]);
                if (firmwareType < 0x23) {
                    // This is a little-endian 24-bit count, so bytes 0x01, 0x00, 0x02 give 1 + (2
                    // << 16) = 131073.
                    statusBeacon.accelerometerCount = (data[DATA_START_INDEX + 19] & 0xff) + ((data[DATA_START_INDEX + 20] & 0xff) << 8) + ((data[DATA_START_INDEX + 21] & 0xff) << 16);
                    statusBeacon.movingState = parseMovingState(data[DATA_START_INDEX + 22]);
                } else if (firmwareType >= 0x23) {
                    // From firmware 2.3 the count shrinks to 16 bits, which moves the moving state
                    // to byte 21 and frees byte 22 for the secret flag.
                    statusBeacon.accelerometerCount = (data[DATA_START_INDEX + 19] & 0xff) + ((data[DATA_START_INDEX + 20] & 0xff) << 8);
                    statusBeacon.movingState = parseMovingState(data[DATA_START_INDEX + 21]);
                    statusBeacon.isSecretEnabled = parseSecretEnable(data[DATA_START_INDEX + 22]);
                }
            }
        }
        return statusBeacon;
    }


    private static boolean parseSecretEnable(byte data) {
        // Any nonzero byte counts as enabled.
        return data != 0;
    }

}
