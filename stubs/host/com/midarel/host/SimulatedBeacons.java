// Device stand-in: the simulated beacons' radio. Builds each SimBeacon's advertisements (E780 status
// frame, iBeacon, Eddystone) and hands them to the LE scan callbacks registered on Robolectric's
// Bluetooth adapter shadow, periodically on the main looper.
package com.midarel.host;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.midarel.beacon.kit.BeaconProcessService;
import com.midarel.beacon.kit.BeaconService;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.EnergySavingMode;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class SimulatedBeacons {
    private static final int FLAG_PASSWORD = 0x01;
    private static final int FLAG_ENERGY_SAVING = 0x02;
    private static final int FLAG_EDDYSTONE_ONLY = 0x04;
    private static final int FLAG_SECRET = 0x08;

    /** Time between two rounds of advertisements, in ms. */
    public long periodMs = 1000;

    private final Map<String, SimBeacon> beacons = new LinkedHashMap<String, SimBeacon>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            deliverNow();
            handler.postDelayed(this, periodMs);
        }
    };

    public synchronized SimBeacon add(SimBeacon beacon) {
        beacons.put(beacon.mac, beacon);
        return beacon;
    }

    public synchronized SimBeacon get(String mac) {
        return beacons.get(mac);
    }

    public synchronized void remove(String mac) {
        beacons.remove(mac);
    }

    public synchronized List<SimBeacon> all() {
        return new ArrayList<SimBeacon>(beacons.values());
    }

    /** Starts advertising rounds: one now, then one every periodMs of looper time. */
    public void start() {
        handler.removeCallbacks(round);
        handler.post(round);
    }

    public void stop() {
        handler.removeCallbacks(round);
    }

    /** One round: every advertising beacon's frames to every running LE scan. */
    public void deliverNow() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothAdapter.LeScanCallback> scans =
                new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks());
        for (SimBeacon beacon : all()) {
            if (!beacon.advertising || beacon.bootloaderMode) {
                continue;
            }
            // The TLM counters advance once per delivered round. The advert count rises by one
            // even though a round sends several frames. Uptime grows by periodMs in tenths of a
            // second, for example 1000 ms adds 10, and only while the beacon advertises. A real
            // Eddystone TLM frame counts every advertisement frame of any type, and all time since
            // power-up.
            beacon.tlmAdvCount++;
            beacon.tlmUptime += (int) (periodMs / 100);
            BluetoothDevice device = adapter.getRemoteDevice(beacon.mac);
            for (byte[] advert : advertisements(beacon)) {
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    // Each scan gets every frame at the beacon's one fixed rssi. A real radio
                    // reports an RSSI that varies from packet to packet, and scans may miss
                    // packets altogether.
                    scan.onLeScan(device, beacon.rssi, advert);
                }
            }
        }
    }

    /**
     * Makes bindService reach the SDK's scanning services under Robolectric (which creates no
     * service on bindService): creates BeaconService and BeaconProcessService and registers their
     * binders. Call before the app starts scanning.
     */
    public static void installScanServices(Application app) {
        install(app, BeaconService.class);
        install(app, BeaconProcessService.class);
    }

    static boolean isScanService(ComponentName component) {
        String name = component.getClassName();
        return name.equals(BeaconService.class.getName()) || name.equals(BeaconProcessService.class.getName());
    }

    private static <T extends Service> void install(Application app, Class<T> type) {
        Intent intent = new Intent(app, type);
        T service = Robolectric.setupService(type);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /** The raw advertisements (scan record bytes) of one round of the beacon. */
    public static List<byte[]> advertisements(SimBeacon b) {
        List<byte[]> adverts = new ArrayList<byte[]>();
        adverts.add(serviceDataAdvert(0x80E7, statusFrame(b)));
        if (b.iBeaconEnabled && !b.eddystoneOnly) {
            adverts.add(iBeaconAdvert(b));
        }
        int txAt0m = b.measuredPower + 41;
        if (b.eddystoneUID != null) {
            byte[] uid = MidarelUtils.HexString2Bytes(b.eddystoneUID);
            adverts.add(serviceDataAdvert(0xFEAA, concat(new byte[]{0x00, (byte) txAt0m}, uid, new byte[2])));
        }
        if (b.eddystoneURL != null) {
            byte[] url = MidarelUtils.encodeUrl(b.eddystoneURL);
            adverts.add(serviceDataAdvert(0xFEAA, concat(new byte[]{0x10, (byte) txAt0m}, url)));
        }
        if (b.eddystoneTLMEnabled) {
            adverts.add(serviceDataAdvert(0xFEAA, concat(new byte[]{0x20, 0x00}, be(b.tlmBatteryMillivolts, 2),
                    new byte[]{(byte) b.temperature, 0}, be(b.tlmAdvCount, 4), be(b.tlmUptime, 4))));
        }
        if (b.eddystoneEID != null) {
            adverts.add(serviceDataAdvert(0xFEAA, concat(new byte[]{0x30, (byte) txAt0m}, b.eddystoneEID)));
        }
        return adverts;
    }

    /**
     * The 23-byte E780 frame: [0] model, [1] firmware nibbles, [2] TransmitPower code,
     * [3] AdvertisingInterval code, [4] flags, [5-7] serial, [8-11] major/minor BE, then the
     * model/firmware dependent status block that E780 parses.
     */
    static byte[] statusFrame(SimBeacon b) {
        int model = Integer.parseInt(b.model, 16);
        int fw = Integer.parseInt(b.firmware.replace(".", ""), 16);
        byte[] serial = MidarelUtils.HexString2Bytes(b.serial);
        byte[] f = new byte[23];
        f[0] = (byte) model;
        f[1] = (byte) fw;
        f[2] = (byte) b.transmitPower.ordinal();
        f[3] = (byte) b.advertisingInterval.ordinal();
        f[4] = (byte) ((b.passwordEnabled ? FLAG_PASSWORD : 0)
                | (b.energySavingMode == EnergySavingMode.LIGHT_SENSOR ? FLAG_ENERGY_SAVING : 0)
                | (b.eddystoneOnly ? FLAG_EDDYSTONE_ONLY : 0) | (b.secretEnabled ? FLAG_SECRET : 0));
        System.arraycopy(serial, 0, f, 5, Math.min(3, serial.length));
        System.arraycopy(be(b.major, 2), 0, f, 8, 2);
        System.arraycopy(be(b.minor, 2), 0, f, 10, 2);
        if (model == 0xA0 && fw == 0x10) {
            System.arraycopy(serial, 0, f, 12, Math.min(6, serial.length));
            f[18] = (byte) b.battery;
            return f;
        }
        System.arraycopy(serial, 0, f, 12, Math.min(3, serial.length));
        f[15] = (byte) b.battery;
        f[16] = (byte) b.temperature;
        f[17] = (byte) b.lightMantissa;
        f[18] = (byte) b.lightExponent;
        f[19] = (byte) b.accelerometerCount;
        f[20] = (byte) (b.accelerometerCount >> 8);
        if (fw < 0x23) {
            f[21] = (byte) (b.accelerometerCount >> 16);
            f[22] = (byte) b.movingStateCode();
        } else {
            f[21] = (byte) b.movingStateCode();
            f[22] = (byte) (b.secretEnabled ? 1 : 0);
        }
        return f;
    }

    /** Flags, then Apple manufacturer data: 4C 00 02 15, UUID, major BE, minor BE, measured power. */
    static byte[] iBeaconAdvert(SimBeacon b) {
        byte[] uuid = MidarelUtils.HexString2Bytes(b.proximityUUID.replace("-", ""));
        byte[] data = concat(new byte[]{0x4C, 0x00, 0x02, 0x15}, uuid, be(b.major, 2), be(b.minor, 2),
                new byte[]{(byte) b.measuredPower});
        return concat(new byte[]{0x02, 0x01, 0x06}, new byte[]{(byte) (data.length + 1), (byte) 0xFF}, data);
    }

    /** Complete 16-bit UUID list with the service, then its service data. */
    static byte[] serviceDataAdvert(int uuid16, byte[] data) {
        byte lo = (byte) uuid16;
        byte hi = (byte) (uuid16 >> 8);
        return concat(new byte[]{0x03, 0x03, lo, hi}, new byte[]{(byte) (data.length + 3), 0x16, lo, hi}, data);
    }

    private static byte[] be(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
