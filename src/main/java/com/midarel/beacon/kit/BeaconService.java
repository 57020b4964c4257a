/*
 * Runs a repeating scan cycle on the main looper. Each cycle stops the LE scan, takes and clears
 * the beacons gathered since the last cycle, and hands those that have a status frame to the
 * listener. It then restarts the scan and reschedules itself. Between cycles the scan callback
 * splits each advertisement into E780, iBeacon and Eddystone parts and merges them into one Beacon
 * per MAC address in periodBeacons; both paths share this map under its own lock. Each period
 * starts from new Beacon objects, so nothing carries over from one period to the next.
 */
package com.midarel.beacon.kit;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.scanner.ScanBLEResult;
import com.android.scanner.UuidUtils;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.TransmitPower;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Scans BLE advertisements (BluetoothAdapter.startLeScan) and merges the E780, iBeacon and
 * Eddystone frames of each device into one Beacon. Every scan period the beacons seen in it are
 * handed to the listener.
 * <p>
 * The E780 frame bytes 2-7, which E780 itself does not read, carry: [2] TransmitPower code,
 * [3] AdvertisingInterval code, [4] flags (bit0 password, bit1 energy saving, bit2 Eddystone
 * only, bit3 secret), [5-7] serial number for models whose SN E780 does not parse.
 */
public class BeaconService extends Service {
    /**
     * Bits of the E780 flags byte, data[4].
     */
    private static final int FLAG_PASSWORD = 0x01;
    private static final int FLAG_ENERGY_SAVING = 0x02;
    private static final int FLAG_EDDYSTONE_ONLY = 0x04;
    private static final int FLAG_SECRET = 0x08;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final IBinder binder = new BeaconBinder();
    /**
     * Keyed by MAC address; insertion order means listeners receive beacons in the order they were
     * first seen within the period.
     */
    private final Map<String, Beacon> periodBeacons = new LinkedHashMap<String, Beacon>();
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    /**
     * Volatile so the scan cycle sees a listener or mode set from another thread.
     */
    private volatile BeaconListener beaconListener;
    private volatile boolean backgroundMode;

    public class BeaconBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            processAdvertisement(new ScanBLEResult(device, rssi, scanRecord));
        }
    };

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            // Each period closes the scan before the snapshot and opens a new one after the
            // listener has run.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
            ArrayList<Beacon> beacons;
            synchronized (periodBeacons) {
                beacons = new ArrayList<Beacon>();
                for (Beacon beacon : periodBeacons.values()) {
                    // Only beacons whose status frame was seen have a model and firmware.
                    if (beacon.hardwareModelName != null) {
                        beacons.add(beacon);
                    }
                }
                // Clearing makes the next period build new Beacon objects, while the list just
                // delivered keeps the old ones untouched.
                periodBeacons.clear();
            }
            // Read once into a local so that a concurrent setBeaconListener(null) cannot take
            // effect between the check and the call.
            BeaconListener listener = beaconListener;
            if (listener != null) {
                listener.onBeaconsFound(beacons);
            }
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startLeScan(scanCallback);
            }
            // Background mode uses the fixed 5000 ms default. Foreground mode reads the manager's
            // current period on every cycle, so a change applies from the next reschedule.
            handler.postDelayed(this, backgroundMode ? MidarelBeaconManager.DEFAULT_BACKGROUND_SCAN_PERIOD
                    : MidarelBeaconManager.getInstance(BeaconService.this).getForegroundScanPeriod());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the adapter stays null; the cycle still runs and reports
        // empty lists.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        handler = new Handler(Looper.getMainLooper());
        // The first cycle runs straight away, and it also starts the first scan.
        handler.post(scanCycle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The pending cycle is removed first, so it cannot restart a scan after the service is
        // destroyed.
        handler.removeCallbacks(scanCycle);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        super.onDestroy();
    }

    public void setBeaconListener(BeaconListener listener) {
        beaconListener = listener;
    }

    public void setBackgroundMode(boolean isBackgroundMode) {
        backgroundMode = isBackgroundMode;
    }

    private void processAdvertisement(ScanBLEResult result) {
        E780 e780 = E780.createE780(result);
        Eddystone eddystone = Eddystone.createEddyStone(result);
        byte[] eddystoneData = result.getScanRecord().getServiceUuids() == null ? null
                : result.getScanRecord().getServiceData(UuidUtils.parseUuid("FEAA"));
        byte[] statusData = result.getScanRecord().getServiceData(UuidUtils.parseUuid("80E7"));
        byte[] iBeacon = result.getScanRecord().getManufacturerSpecificData(APPLE_COMPANY_ID);
        // A valid iBeacon payload needs 23 bytes: the 02 15 prefix, a 16-byte UUID, a two-byte
        // major, a two-byte minor and the tx power byte. Anything shorter, or with another prefix,
        // is treated as absent.
        if (iBeacon != null && (iBeacon.length < 23 || iBeacon[0] != 0x02 || iBeacon[1] != 0x15)) {
            iBeacon = null;
        }
        // Advertisements that carry none of the three frames never create an entry.
        if (e780 == null && eddystoneData == null && iBeacon == null) {
            return;
        }
        String mac = result.getDevice().getAddress();
        synchronized (periodBeacons) {
            // The first frame from a MAC address in this period creates the entry; later frames in
            // the same period update it.
            Beacon beacon = periodBeacons.get(mac);
            if (beacon == null) {
                beacon = new Beacon();
                beacon.macAddress = mac;
                beacon.serialNumber = mac.replace(":", "").toUpperCase(Locale.US);
                periodBeacons.put(mac, beacon);
            }
            // Assigned before applyIBeacon, which derives accuracy from this rssi.
            beacon.rssi = result.getRssi();
            if (e780 != null) {
                applyStatus(beacon, e780, statusData);
            }
            if (iBeacon != null) {
                applyIBeacon(beacon, iBeacon);
            }
            if (eddystone != null) {
                if (eddystone.uid != null) {
                    beacon.isEddystoneUIDEnabled = true;
                    beacon.eddystoneUID = eddystone.uid;
                }
                if (eddystone.url != null) {
                    beacon.isEddystoneURLEnabled = true;
                    beacon.eddystoneURL = eddystone.url;
                }
                if (eddystone.tlm != null) {
                    beacon.isEddystoneTLMEnabled = true;
                    beacon.eddystoneTLM = eddystone.tlm;
                }
            } else if (eddystoneData != null && eddystoneData.length > 0 && (eddystoneData[0] & 0xFF) == 0x30) {
                beacon.isEddystoneEIDEnable = true;
            }
        }
    }

    private static void applyStatus(Beacon beacon, E780 e780, byte[] data) {
        // Model and firmware are assigned before the VersionUtils check below, which reads them
        // from the beacon.
        beacon.hardwareModelName = e780.hardwareVersion;
        beacon.firmwareVersion = e780.firmwareVersion;
        beacon.major = e780.major;
        beacon.minor = e780.minor;
        beacon.batteryLevel = e780.batteryLevel;
        beacon.temperature = e780.temperature;
        beacon.light = e780.light;
        beacon.movingState = e780.movingState;
        beacon.accelerometerCount = e780.accelerometerCount;
        int flags = data[4] & 0xFF;
        // Secret is on if either E780 or the flag bit reports it; password and Eddystone-only come
        // from the flags alone.
        beacon.isSecretEnabled = e780.isSecretEnabled || (flags & FLAG_SECRET) != 0;
        beacon.isPasswordEnabled = (flags & FLAG_PASSWORD) != 0;
        beacon.isEddystoneOnly = (flags & FLAG_EDDYSTONE_ONLY) != 0;
        // Tx power, interval and energy saving are taken from the broadcast only for beacons that
        // VersionUtils accepts; otherwise the earlier values remain.
        if (VersionUtils.isSupportInfoInBroadcast(beacon)) {
            beacon.transmitPower = TransmitPower.getTransmitPower(data[2] & 0xFF);
            beacon.advertisingInterval = AdvertisingInterval.getAdvertisingInterval(data[3] & 0xFF);
            beacon.energySavingMode = (flags & FLAG_ENERGY_SAVING) != 0
                    ? EnergySavingMode.LIGHT_SENSOR : EnergySavingMode.DISABLED;
        }
        // The serial from E780 takes priority. Otherwise bytes 5 to 7 are used unless they are all
        // zero, so 12 AB 03 gives "12AB03". If neither applies, the MAC-based default stays.
        if (e780.sn != null) {
            beacon.serialNumber = e780.sn;
        } else if (data[5] != 0 || data[6] != 0 || data[7] != 0) {
            byte[] sn = new byte[3];
            System.arraycopy(data, 5, sn, 0, sn.length);
            beacon.serialNumber = MidarelUUID.parseSN(sn);
        }
    }

    /** Apple layout after the company id: 02 15, UUID (16), major (BE), minor (BE), tx power (s8). */
    private static void applyIBeacon(Beacon beacon, byte[] data) {
        byte[] uuid = new byte[16];
        System.arraycopy(data, 2, uuid, 0, uuid.length);
        String hex = MidarelUtils.bytesToHex(uuid).toUpperCase(Locale.US);
        // Splitting the hex 8-4-4-4-12 gives the usual dashed UUID form.
        beacon.proximityUUID = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
        // Big-endian, so the bytes 0x01 0x02 give 258.
        beacon.major = ((data[18] & 0xFF) << 8) + (data[19] & 0xFF);
        beacon.minor = ((data[20] & 0xFF) << 8) + (data[21] & 0xFF);
        // Kept signed, so 0xC5 becomes -59.
        beacon.measuredPower = data[22];
        beacon.isIBeaconEnabled = true;
        beacon.accuracy = accuracy(beacon.measuredPower, beacon.rssi);
    }

    private static double accuracy(int measuredPower, int rssi) {
        // A zero in either input means there is no usable value, and the result is -1.
        if (rssi == 0 || measuredPower == 0) {
            return -1;
        }
        // Both inputs are normally negative, so the ratio is positive. For rssi -59 against
        // measured power -59 the ratio is 1.0, and the second branch gives 0.89976 + 0.111 =
        // 1.01076. For rssi -50 the ratio is about 0.847, and the first branch gives about 0.19.
        double ratio = rssi * 1.0 / measuredPower;
        return ratio < 1.0 ? Math.pow(ratio, 10) : 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
