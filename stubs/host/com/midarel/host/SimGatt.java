// Device stand-in: the GATT side of one simulated beacon. It answers the V1 characteristics (firmware
// below 4.0) and the V4 command service (4.0 and later) with the SDK's own UUIDs, packet classes and
// password derivation, keeps its state in the SimBeacon (so a write changes later reads and adverts)
// and takes the DFU hand-off (0xF0 on the work-mode characteristic sets SimBeacon.bootloaderMode).
// It hooks into Robolectric's Bluetooth shadows: on connectGatt it puts itself between the shadow
// gatt and the app's callback and answers on the main looper, as a remote device would.
package com.midarel.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beacon.kit.connection.BluetoothLEHelper;
import com.midarel.beacon.kit.connection.BluetoothLEHelper4;
import com.midarel.beacon.kit.connection.CmdReadConfigurationResponse;
import com.midarel.beacon.kit.connection.CmdRequest;
import com.midarel.beacon.kit.connection.CmdWriteConfigurationRequest;
import com.midarel.beacon.kit.connection.ReceivePacket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static com.midarel.beacon.kit.connection.BeaconConfiguration.*;
import static com.midarel.beacon.kit.connection.BluetoothLEHelper.GattInfo.*;
import static org.robolectric.Shadows.shadowOf;

public class SimGatt implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    /** Answers connections to a beacon in bootloader mode (the DFU side); null: nothing answers. */
    public static ShadowBluetoothDevice.BluetoothGattConnectionInterceptor bootloader;

    private static final UUID V4_SERVICE = BluetoothLEHelper4.GattInfo.MIDAREL_SERVICE_UUID;
    private static final UUID V4_AUTH = BluetoothLEHelper4.GattInfo.MIDAREL_AUTHORIZATION_CHAR_UUID;
    private static final UUID V4_WRITE = BluetoothLEHelper4.GattInfo.MIDAREL_WRITE_CHAR_UUID;
    private static final UUID V4_READ = BluetoothLEHelper4.GattInfo.MIDAREL_READ_CHAR_UUID;
    private static final UUID V4_SENSOR = BluetoothLEHelper4.GattInfo.MIDAREL_SENSOR_CHAR_UUID;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;
    /** The work-mode value that reboots into the bootloader (FirmwareUpdateActivity.DFU_OPCODE). */
    private static final byte DFU_MODE = (byte) 0xF0;

    public final SimBeacon beacon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Session> sessions = new ArrayList<Session>();

    private SimGatt(SimBeacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Makes BluetoothDevice.connectGatt to the beacon's MAC reach this simulation. Robolectric
     * forgets it with its Bluetooth state, so install again in every test.
     */
    public static SimGatt install(SimBeacon beacon) {
        SimGatt sim = new SimGatt(beacon);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(beacon.mac)).setGattConnectionInterceptor(sim);
        return sim;
    }

    /** Sets (null: clears) the password the way the SDK of the beacon's firmware derives it. */
    public static void setPassword(SimBeacon beacon, String password) {
        byte[] hash = null;
        if (password != null) {
            String key = sdkSecret(isV4(beacon) ? BluetoothLEHelper4.class : MidarelBeaconConnection.class, "PASSWORD_KEY");
            hash = Arrays.copyOf(MidarelUtils.HMacSHA512(password.getBytes(Charset.forName("UTF-8")), key), 16);
        }
        setPasswordHash(beacon, hash);
    }

    private static String sdkSecret(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setPasswordHash(SimBeacon beacon, byte[] hash) {
        boolean on = hash != null && !Arrays.equals(hash, new byte[hash.length]);
        beacon.passwordHash = on ? hash : null;
        beacon.passwordEnabled = on;
    }

    private static boolean isV4(SimBeacon beacon) {
        return beacon.firmware.compareTo("4.0") >= 0;
    }

    /** Sends the current sensor readings to every open connection that listens for them. */
    public void sendSensorData() {
        for (Session session : new ArrayList<Session>(sessions)) {
            session.sendSensors(null);
            session.flush();
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        if (beacon.bootloaderMode) {
            if (bootloader != null) {
                bootloader.onNewGattConnection(gatt);
            }
            return;
        }
        if (!beacon.advertising) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        final Session session = new Session(gatt, shadow.getGattCallback());
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        shadow.setGattCallback(session);
        sessions.add(session);
        session.post(() -> session.app.onConnectionStateChange(session.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        BluetoothGattService base = new BluetoothGattService(BASE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(base, BASE_WORK_MODE_UUID, WRITE);
        services.add(base);
        if (isV4(beacon)) {
            BluetoothGattService v4 = new BluetoothGattService(V4_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(v4, V4_AUTH, WRITE);
            add(v4, V4_WRITE, WRITE);
            add(v4, V4_READ, INDICATE);
            add(v4, V4_SENSOR, NOTIFY);
            services.add(v4);
            return services;
        }
        String fw = beacon.firmware;
        add(base, BASE_PARAMS_SETTINGS_UUID, READ | WRITE);
        add(base, BASE_UUID_UUID, WRITE);
        add(base, BASE_MAJOR_MINOR_UUID, WRITE);
        add(base, BASE_CHANGE_PWD_UUID, WRITE);
        add(base, BASE_CHECK_PWD_UUID, WRITE);
        if (fw.compareTo("2.3") >= 0) {
            add(base, BASE_SECURE_BROADCAST_UUID, READ | WRITE);
        }
        if (fw.compareTo("3.0") >= 0) {
            add(base, BASE_BROADCAST_KEY_UUID, WRITE);
            add(base, BASE_ENABLE_IBEACON_UUID, WRITE);
        }
        if (fw.compareTo("3.1") >= 0) {
            add(base, BASE_ENABLE_ALIBEACON_UUID, WRITE);
            add(base, BASE_ENABLE_BACKGROUND_ENHANCEMENT_UUID, WRITE);
        }
        if (fw.equals("3.3")) {
            add(base, BASE_SECOND_ENABLE_UUID, READ | WRITE);
            add(base, BASE_SECOND_UUID, READ | WRITE);
            add(base, BASE_SECOND_MAJOR_MINOR_UUID, READ | WRITE);
        }
        BluetoothGattService senso = new BluetoothGattService(SENSO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(senso, SENSO_PARAMS_SETTINGS_UUID, READ | WRITE);
        add(senso, SENSO_TEMPERATURE_UUID, NOTIFY);
        add(senso, SENSO_BRIGHT_UUID, NOTIFY);
        add(senso, SENSO_ACCELERATOR_UUID, NOTIFY | WRITE);
        add(senso, SENSO_IS_MOVING_UUID, NOTIFY);
        add(senso, SENSO_FORCE_UPDATE_UUID, WRITE);
        add(senso, SENSO_LED_UUID, WRITE);
        services.add(senso);
        return services;
    }

    private static void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The shadow answers a read only while the value is non-null.
        characteristic.setValue(new byte[0]);
        if ((properties & (NOTIFY | INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
    }

    /** The settings a factory reset restores, from a new SimBeacon. */
    private static final String[] FACTORY_FIELDS = ("iBeaconEnabled proximityUUID major minor measuredPower transmitPower"
            + " advertisingInterval energySavingMode passwordEnabled passwordHash secretEnabled broadcastKey"
            + " secureBroadcastInterval eddystoneOnly aliBeaconEnabled backgroundEnhancementEnabled shakingEnabled"
            + " secondIBeaconEnabled secondProximityUUID secondMajor secondMinor temperatureSamplingInterval"
            + " lightSamplingInterval accelerometerSensitivity eddystoneTLMInterval eddystoneEIDEnabled eidIdentityKey").split(" ");

    private void factoryReset() {
        SimBeacon factory = new SimBeacon(beacon.mac);
        try {
            for (String name : FACTORY_FIELDS) {
                Field field = SimBeacon.class.getField(name);
                field.set(beacon, field.get(factory));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setBroadcastKey(byte[] key) {
        boolean on = key != null && !Arrays.equals(key, new byte[key.length]);
        beacon.broadcastKey = on ? key : null;
        beacon.secretEnabled = on;
    }

    private static String uuidText(byte[] bytes) {
        String h = MidarelUtils.bytesToHex(bytes).toUpperCase();
        return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                + h.substring(16, 20) + "-" + h.substring(20, 32);
    }

    private static byte[] uuidBytes(String uuid) {
        return MidarelUtils.HexString2Bytes(uuid.replace("-", ""));
    }

    private static byte[] u16be(int a, int b) {
        return new byte[]{(byte) (a >> 8), (byte) a, (byte) (b >> 8), (byte) b};
    }

    private static int u16be(byte[] v, int i) {
        return ((v[i] & 0xFF) << 8) | (v[i + 1] & 0xFF);
    }

    private static int le(byte[] v, int from, int length) {
        int n = 0;
        for (int i = length - 1; i >= 0; i--) {
            n = (n << 8) | (v[from + i] & 0xFF);
        }
        return n;
    }

    /** The V1 value of a readable characteristic. */
    private byte[] readV1(UUID uuid) {
        SimBeacon b = beacon;
        if (uuid.equals(BASE_PARAMS_SETTINGS_UUID)) {
            return new byte[]{(byte) b.transmitPower.ordinal(), (byte) b.advertisingInterval.ordinal(),
                    (byte) b.energySavingMode.ordinal(), (byte) b.measuredPower, (byte) (b.passwordEnabled ? 1 : 0)};
        } else if (uuid.equals(BASE_SECURE_BROADCAST_UUID)) {
            int code = MidarelUtils.getSecureBroadcastIntervalInt(b.secureBroadcastInterval);
            return new byte[]{(byte) code, (byte) (code >> 8), (byte) (code >> 16), (byte) (code >> 24)};
        } else if (uuid.equals(BASE_SECOND_ENABLE_UUID)) {
            return new byte[]{(byte) (b.secondIBeaconEnabled ? 1 : 0)};
        } else if (uuid.equals(BASE_SECOND_UUID)) {
            return uuidBytes(b.secondProximityUUID);
        } else if (uuid.equals(BASE_SECOND_MAJOR_MINOR_UUID)) {
            return u16be(b.secondMajor, b.secondMinor);
        } else if (uuid.equals(SENSO_PARAMS_SETTINGS_UUID)) {
            int t = b.temperatureSamplingInterval;
            int l = b.lightSamplingInterval;
            return new byte[]{(byte) t, (byte) (t >> 8), (byte) l, (byte) (l >> 8),
                    (byte) b.accelerometerSensitivity.ordinal(), 0};
        }
        return null;
    }

    /** Applies a V1 write and gives the GATT status the device answers. */
    private int writeV1(Session session, UUID uuid, byte[] v) {
        SimBeacon b = beacon;
        if (beacon.passwordEnabled && !session.authorized) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        if (uuid.equals(BASE_PARAMS_SETTINGS_UUID) && v.length >= 4) {
            b.transmitPower = TransmitPower.getTransmitPower(v[0] & 0xFF);
            b.advertisingInterval = AdvertisingInterval.getAdvertisingInterval(v[1] & 0xFF);
            b.energySavingMode = EnergySavingMode.getEnergySavingMode(v[2] & 0xFF);
            b.measuredPower = v[3];
        } else if (uuid.equals(BASE_UUID_UUID) && v.length == 16) {
            b.proximityUUID = uuidText(v);
        } else if (uuid.equals(BASE_MAJOR_MINOR_UUID) && v.length == 4) {
            b.major = u16be(v, 0);
            b.minor = u16be(v, 2);
        } else if (uuid.equals(BASE_CHANGE_PWD_UUID) && v.length == 16) {
            setPasswordHash(b, v);
            // The connection that set the password may go on writing.
            session.authorized = true;
        } else if (uuid.equals(BASE_WORK_MODE_UUID) && v.length == 1 && v[0] == BluetoothLEHelper.WORK_MODE_FACTORY_RESET) {
            factoryReset();
        } else if (uuid.equals(BASE_SECURE_BROADCAST_UUID) && v.length >= 4) {
            b.secureBroadcastInterval = MidarelUtils.getSecureBroadcastInterval(le(v, 0, 4));
        } else if (uuid.equals(BASE_BROADCAST_KEY_UUID) && v.length == 20) {
            setBroadcastKey(v);
        } else if (uuid.equals(BASE_ENABLE_IBEACON_UUID) && v.length == 1) {
            b.iBeaconEnabled = v[0] != 0;
        } else if (uuid.equals(BASE_ENABLE_ALIBEACON_UUID) && v.length == 1) {
            b.aliBeaconEnabled = v[0] != 0;
        } else if (uuid.equals(BASE_ENABLE_BACKGROUND_ENHANCEMENT_UUID) && v.length == 1) {
            b.backgroundEnhancementEnabled = v[0] != 0;
        } else if (uuid.equals(BASE_SECOND_ENABLE_UUID) && v.length == 1) {
            b.secondIBeaconEnabled = v[0] == 1;
        } else if (uuid.equals(BASE_SECOND_UUID) && v.length == 16) {
            b.secondProximityUUID = uuidText(v);
        } else if (uuid.equals(BASE_SECOND_MAJOR_MINOR_UUID) && v.length == 4) {
            b.secondMajor = u16be(v, 0);
            b.secondMinor = u16be(v, 2);
        } else if (uuid.equals(SENSO_PARAMS_SETTINGS_UUID) && v.length == 6) {
            b.temperatureSamplingInterval = le(v, 0, 2);
            b.lightSamplingInterval = le(v, 2, 2);
            b.accelerometerSensitivity = AccelerometerSensitivity.getAccleromerterSensitivity(le(v, 4, 2));
        } else if (uuid.equals(SENSO_ACCELERATOR_UUID)) {
            b.accelerometerCount = 0;
            session.sendSensors(SENSO_ACCELERATOR_UUID);
        } else if (uuid.equals(SENSO_FORCE_UPDATE_UUID)) {
            session.sendSensors(null);
        } else if (uuid.equals(SENSO_LED_UUID) && v.length == 3) {
            b.ledFlashes++;
        } else {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** The configuration as the V4 read reply carries it, encoded by the SDK's own request class. */
    private byte[] configuration() {
        SimBeacon b = beacon;
        String uid = b.eddystoneUID != null ? b.eddystoneUID : b.eddystoneUIDWhenOff;
        String url = b.eddystoneURL != null ? b.eddystoneURL : b.eddystoneURLWhenOff;
        BeaconConfiguration c = new BeaconConfiguration.Builder()
                .setTransmiPower(b.transmitPower).setAdvertisingInterval(b.advertisingInterval)
                .setMeasuredPower(b.measuredPower).setEnergySavingMode(b.energySavingMode)
                .setShakingEnabled(b.shakingEnabled).setIBeaconEnabled(b.iBeaconEnabled)
                .setProximityUUID(b.proximityUUID).setMajor(b.major).setMinor(b.minor)
                .setBackgroundEnhancementEnabled(b.backgroundEnhancementEnabled)
                .setSecureBroadcastInterval(b.secureBroadcastInterval)
                .setTemperatureSamplingInterval(b.temperatureSamplingInterval)
                .setLightSamplingInterval(b.lightSamplingInterval)
                .setAccelerometerSensitivity(b.accelerometerSensitivity)
                .setEddystoneUIDEnabled(b.eddystoneUID != null).setEddystoneUID(uid)
                .setEddystoneURLEnabled(b.eddystoneURL != null).setEddystoneURL(url)
                .setEddystoneTLMEnabled(b.eddystoneTLMEnabled).setEddystoneTLMInterval(b.eddystoneTLMInterval)
                .setEddystoneEIDEnabled(b.eddystoneEIDEnabled).setAliBeaconEnabled(b.aliBeaconEnabled)
                .setEddystoneOnly(b.eddystoneOnly).build();
        return new CmdWriteConfigurationRequest(null, c).getPayload();
    }

    private static boolean has(CmdReadConfigurationResponse c, int field) {
        return c.getField(field) != null;
    }

    /** Applies the fields a V4 configuration write carries. */
    private void configure(CmdReadConfigurationResponse c) {
        SimBeacon b = beacon;
        if (has(c, FIELD_TRANSMIT_POWER)) b.transmitPower = c.getTransmitPower();
        if (has(c, FIELD_ADVERTISING_INTERVAL)) b.advertisingInterval = c.getAdvertisingInterval();
        if (has(c, FIELD_MEASURED_POWER)) b.measuredPower = c.getMeasuredPower();
        if (has(c, FIELD_ENERGY_SAVING_MODE)) b.energySavingMode = c.getEnergySavingMode();
        if (has(c, FIELD_SHAKING)) b.shakingEnabled = c.isShakingEnabled();
        if (has(c, FIELD_PASSWORD)) setPasswordHash(b, c.getField(FIELD_PASSWORD));
        if (has(c, FIELD_IBEACON)) b.iBeaconEnabled = c.isIBeaconEnabled();
        if (has(c, FIELD_UUID)) b.proximityUUID = c.getProximityUUID();
        if (c.getMajor() != null) b.major = c.getMajor();
        if (c.getMinor() != null) b.minor = c.getMinor();
        if (has(c, FIELD_BACKGROUND_ENHANCEMENT)) b.backgroundEnhancementEnabled = c.isBackgroundEnhancementEnabled();
        if (has(c, FIELD_SECURE_BROADCAST_INTERVAL)) b.secureBroadcastInterval = c.getSecureBroadcastInterval();
        if (has(c, FIELD_BROADCAST_KEY)) setBroadcastKey(c.getField(FIELD_BROADCAST_KEY));
        if (has(c, FIELD_TEMPERATURE_INTERVAL)) b.temperatureSamplingInterval = c.getTemperatureSamplingInterval();
        if (has(c, FIELD_LIGHT_INTERVAL)) b.lightSamplingInterval = c.getLightSamplingInterval();
        if (has(c, FIELD_ACCELEROMETER_SENSITIVITY)) b.accelerometerSensitivity = c.getAccelerometerSensitivity();
        String uid = b.eddystoneUID != null ? b.eddystoneUID : b.eddystoneUIDWhenOff;
        if (has(c, FIELD_EDDYSTONE_NID) && has(c, FIELD_EDDYSTONE_BID)) {
            uid = (c.getEddystoneNID() + c.getEddystoneBID()).toUpperCase();
        }
        boolean uidOn = has(c, FIELD_EDDYSTONE_UID_ENABLED) ? c.isEddystoneUIDEnabled() : b.eddystoneUID != null;
        if (uidOn && uid == null) {
            uid = MidarelUtils.bytesToHex(new byte[16]);
        }
        b.eddystoneUID = uidOn ? uid : null;
        b.eddystoneUIDWhenOff = uidOn ? null : uid;
        String url = b.eddystoneURL != null ? b.eddystoneURL : b.eddystoneURLWhenOff;
        if (has(c, FIELD_EDDYSTONE_URL)) url = c.getEddystoneURL();
        boolean urlOn = has(c, FIELD_EDDYSTONE_URL_ENABLED) ? c.isEddystoneURLEnabled() : b.eddystoneURL != null;
        b.eddystoneURL = urlOn ? url : null;
        b.eddystoneURLWhenOff = urlOn ? null : url;
        if (has(c, FIELD_EDDYSTONE_TLM_ENABLED)) b.eddystoneTLMEnabled = c.isEddystoneTLMEnabled();
        if (has(c, FIELD_EDDYSTONE_TLM_INTERVAL)) b.eddystoneTLMInterval = c.getEddystoneTLMInterval();
        if (has(c, FIELD_EDDYSTONE_EID_ENABLED)) b.eddystoneEIDEnabled = c.isEddystoneEIDEnabled();
        if (has(c, FIELD_EDDYSTONE_EID_IKEY)) b.eidIdentityKey = c.getField(FIELD_EDDYSTONE_EID_IKEY);
        byte[] rotK = c.getField(FIELD_EDDYSTONE_EID_ROTK);
        if (rotK != null && rotK.length == 1) b.eidRotationExponent = rotK[0];
        byte[] counter = c.getField(FIELD_EDDYSTONE_EID_COUNTER);
        if (counter != null && counter.length == 4) b.eidCounter = (u16be(counter, 0) << 16) | u16be(counter, 2);
        if (has(c, FIELD_ALIBEACON)) b.aliBeaconEnabled = c.isAliBeaconEnabled();
        if (has(c, FIELD_EDDYSTONE_ONLY)) b.eddystoneOnly = c.getField(FIELD_EDDYSTONE_ONLY)[0] != 0;
    }

    /** One connection: sits between the shadow gatt and the app's callback. */
    private class Session extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> listening = new HashSet<UUID>();
        final List<Runnable> pending = new ArrayList<Runnable>();
        ReceivePacket command = new ReceivePacket();
        boolean authorized;

        Session(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void post(Runnable runnable) {
            handler.post(runnable);
        }

        /** Posts what the device sends after its answer to the current request. */
        void flush() {
            for (Runnable runnable : pending) {
                post(runnable);
            }
            pending.clear();
        }

        /** Queues a notification (or indication) if the app listens on that characteristic. */
        void notify(final UUID uuid, final byte[] value) {
            if (!listening.contains(uuid)) {
                return;
            }
            pending.add(() -> {
                if (shadowOf(gatt).isClosed()) {
                    return;
                }
                for (BluetoothGattService service : gatt.getServices()) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if (characteristic != null) {
                        characteristic.setValue(value);
                        app.onCharacteristicChanged(gatt, characteristic, value);
                        return;
                    }
                }
            });
        }

        /** V4 packets go out in 20-byte chunks, as BluetoothLEHelper4 sends and reassembles them. */
        void send(UUID uuid, byte[] packet) {
            for (int i = 0; i < packet.length; i += 20) {
                notify(uuid, Arrays.copyOfRange(packet, i, Math.min(i + 20, packet.length)));
            }
        }

        /** A V4 sensor update (type 64): [sensor type][value bytes]. */
        void sensor(int type, int... value) {
            byte[] payload = new byte[value.length + 1];
            payload[0] = (byte) type;
            for (int i = 0; i < value.length; i++) {
                payload[i + 1] = (byte) value[i];
            }
            send(V4_SENSOR, CmdRequest.createPacket(64, 0, payload));
        }

        /** The readings that exist (0xFF = no reading); only = one V1 characteristic, or all. */
        void sendSensors(UUID only) {
            SimBeacon b = beacon;
            int count = b.accelerometerCount;
            byte[] accel = {(byte) count, (byte) (count >> 8), (byte) (count >> 16)};
            boolean moving = b.movingState != Beacon.MovingState.DISABLED;
            if (isV4(b)) {
                if (b.lightExponent != 0xFF) sensor(0, b.lightMantissa, b.lightExponent);
                if (b.temperature != 0xFF) sensor(1, b.temperature + 10);
                if (moving) sensor(2, b.movingStateCode());
                if (moving) sensor(3, accel[0], accel[1], accel[2]);
                return;
            }
            if (b.temperature != 0xFF && (only == null || only.equals(SENSO_TEMPERATURE_UUID)))
                notify(SENSO_TEMPERATURE_UUID, new byte[]{(byte) b.temperature});
            if (b.lightExponent != 0xFF && (only == null || only.equals(SENSO_BRIGHT_UUID)))
                notify(SENSO_BRIGHT_UUID, new byte[]{(byte) b.lightMantissa, (byte) b.lightExponent});
            if (moving && (only == null || only.equals(SENSO_ACCELERATOR_UUID)))
                notify(SENSO_ACCELERATOR_UUID, accel);
            if (moving && (only == null || only.equals(SENSO_IS_MOVING_UUID)))
                notify(SENSO_IS_MOVING_UUID, new byte[]{(byte) b.movingStateCode()});
        }

        /** A complete V4 command: the reply echoes its type with a result code. */
        void command(byte[] bytes) {
            CmdReadConfigurationResponse c = new CmdReadConfigurationResponse(bytes);
            int type = c.getType();
            byte[] payload = new byte[0];
            int result = 0;
            if (type != 0 && beacon.passwordEnabled && !authorized) {
                result = 0x8400;
            } else if (type == 0) {
                payload = configuration();
            } else if (type == 1) {
                configure(c);
                // The connection that set a password may go on writing.
                authorized = true;
            } else if (type == 2 && c.getPayload().length == 16) {
                setPasswordHash(beacon, c.getPayload());
            } else if (type == 4) {
                factoryReset();
            } else if (type == 6) {
                beacon.accelerometerCount = 0;
            } else if (type == 7 && c.getPayload().length == 20) {
                setBroadcastKey(c.getPayload());
            } else if (type != 3 && type != 5) {
                result = 0x600;
            }
            send(V4_READ, CmdRequest.createPacket(type, result, payload));
            if (result == 0 && (type == 5 || type == 6)) {
                sendSensors(null);
            }
        }

        int write(UUID uuid, byte[] value) {
            boolean authorization = uuid.equals(BASE_CHECK_PWD_UUID) || uuid.equals(V4_AUTH);
            if (authorization) {
                authorized = !beacon.passwordEnabled || Arrays.equals(value, beacon.passwordHash);
                return authorized ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
            // A real beacon that reboots into its bootloader drops the connection. Here this
            // session stays open and only the flag changes, so from then on only new connections
            // are handed to the bootloader.
            if (uuid.equals(BASE_WORK_MODE_UUID) && value.length == 1 && value[0] == DFU_MODE) {
                // The app's DFU hand-off writes no password first.
                beacon.bootloaderMode = true;
                return BluetoothGatt.GATT_SUCCESS;
            }
            if (!uuid.equals(V4_WRITE)) {
                return writeV1(this, uuid, value);
            }
            int state = command.appendPacketBytes(value);
            if (state != 1) {
                if (state == 2) {
                    command(command.getReceivedPacketBytes());
                }
                command = new ReceivePacket();
            }
            return BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            final int result = write(c.getUuid(), value == null ? new byte[0] : value);
            post(() -> app.onCharacteristicWrite(g, c, result));
            flush();
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] v, int status) {
            final byte[] value = isV4(beacon) ? null : readV1(c.getUuid());
            post(() -> {
                c.setValue(value == null ? new byte[0] : value);
                app.onCharacteristicRead(g, c, c.getValue(),
                        value == null ? BluetoothGatt.GATT_READ_NOT_PERMITTED : BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            boolean on = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (on) {
                listening.add(uuid);
            } else {
                listening.remove(uuid);
            }
            post(() -> app.onDescriptorWrite(g, d, BluetoothGatt.GATT_SUCCESS));
            if (on && !isV4(beacon)) {
                sendSensors(uuid);
            }
            flush();
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sessions.remove(this);
            }
            post(() -> app.onConnectionStateChange(g, status, newState));
        }
    }
}
