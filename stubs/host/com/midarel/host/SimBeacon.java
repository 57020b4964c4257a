// Device stand-in: the state of one simulated beacon. SimulatedBeacons builds its advertisements from
// these fields; a GATT simulation may change them, and later adverts show the change.
package com.midarel.host;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

public class SimBeacon {
    public String mac;
    /** Hardware model, the E780 byte 0 as hex text: "A0", "B0", "C0", "C1", "C8". */
    public String model = "B0";
    /** Firmware "H.L", sent as the nibbles of E780 byte 1. */
    public String firmware = "3.0";
    /** Serial number as hex: 6 bytes on A0 firmware 1.0, otherwise 3 bytes. */
    public String serial;
    public int rssi = -60;
    /** False: the beacon sends nothing (switched off or out of range). */
    public boolean advertising = true;

    public boolean iBeaconEnabled = true;
    public String proximityUUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    public int major = 1;
    public int minor = 1;
    /** RSSI at 1 m, signed. */
    public int measuredPower = -59;

    public TransmitPower transmitPower = TransmitPower.LEVEL5;
    public AdvertisingInterval advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_417_5;
    public EnergySavingMode energySavingMode = EnergySavingMode.DISABLED;
    public boolean passwordEnabled;
    public boolean secretEnabled;
    public boolean eddystoneOnly;

    public int battery = 90;
    /** Degrees Celsius, 0xFF = no reading. */
    public int temperature = 24;
    /** Light as sent: lux = 2^(e/16) * ((e%16)*16 + m%16) * 0.045; exponent 0xFF = no reading. */
    public int lightMantissa = 5;
    public int lightExponent = 35;
    public int accelerometerCount;
    public Beacon.MovingState movingState = Beacon.MovingState.STILL;

    /** 32 hex chars (namespace 20 + instance 12); null = no UID frame. */
    public String eddystoneUID;
    /** null = no URL frame. */
    public String eddystoneURL;
    public boolean eddystoneTLMEnabled;
    public int tlmBatteryMillivolts = 3000;
    public int tlmAdvCount;
    /** Time since boot in 0.1 s, the TLM frame's last field. */
    public int tlmUptime;
    /** 8-byte ephemeral id; null = no EID frame. */
    public byte[] eddystoneEID;

    // State only the GATT connection (SimGatt) reads and writes.
    /** The 16 bytes the SDK derives from the password (see SimGatt.setPassword); null = none. */
    public byte[] passwordHash;
    /** 20-byte secure broadcast key; null = none. */
    public byte[] broadcastKey;
    public SecureBroadcastInterval secureBroadcastInterval = SecureBroadcastInterval.DISABLED;
    public boolean aliBeaconEnabled;
    public boolean backgroundEnhancementEnabled;
    public boolean shakingEnabled;
    public boolean secondIBeaconEnabled;
    public String secondProximityUUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    public int secondMajor = 2;
    public int secondMinor = 2;
    /** Sampling intervals in ms, 0 = off. */
    public int temperatureSamplingInterval = 1000;
    public int lightSamplingInterval = 2000;
    public AccelerometerSensitivity accelerometerSensitivity = AccelerometerSensitivity.MEDIUM;
    public EddystoneTLMInterval eddystoneTLMInterval = EddystoneTLMInterval.EDDYSTONE_TLM_INTERVAL_ONE_TO_FIVE;
    /** UID and URL kept while their frame is switched off over GATT (the URL has a factory default). */
    public String eddystoneUIDWhenOff;
    public String eddystoneURLWhenOff = "https://www.example.com/";
    public boolean eddystoneEIDEnabled;
    public byte[] eidIdentityKey;
    public int eidRotationExponent;
    public int eidCounter;
    /** Set by the 0xF0 write on the work-mode characteristic: rebooted into the DFU bootloader. */
    public boolean bootloaderMode;
    /** How many LED flash commands the beacon carried out. */
    public int ledFlashes;

    public SimBeacon(String mac) {
        this.mac = mac;
        this.serial = mac.replace(":", "").substring(6);
    }

    /** A beacon for the V1 connection (firmware below 4.0). */
    public static SimBeacon v1(String mac) {
        return new SimBeacon(mac);
    }

    /** A beacon for the V4 connection (firmware 4.0). */
    public static SimBeacon v4(String mac) {
        SimBeacon b = new SimBeacon(mac);
        b.firmware = "4.0";
        return b;
    }

    /** A firmware 4.0 beacon sending Eddystone UID, URL and TLM frames besides iBeacon. */
    public static SimBeacon eddystone(String mac) {
        SimBeacon b = v4(mac);
        b.eddystoneUID = "EDD1EBEAC04E5DEFA017" + "0000000000A1";
        b.eddystoneURL = "https://www.example.com/";
        b.eddystoneTLMEnabled = true;
        return b;
    }

    /** Wire code of the moving state, as Beacon.MovingState.getMovingState reads it. */
    public int movingStateCode() {
        switch (movingState) {
            case STILL:
                return 0;
            case MOVING:
                return 1;
            case DISABLED:
                return 0xFF;
            default:
                return 2;
        }
    }
}
