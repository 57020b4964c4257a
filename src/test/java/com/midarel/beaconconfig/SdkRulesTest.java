/*
 * Robolectric tests that fix the beacon SDK behaviour the screens depend on. Each test drives SDK
 * classes directly, or through reflection where a member is private, and compares the results with
 * expected values. The helpers at the bottom build synthetic scan records (advert, status, bytes),
 * create and populate Beacon objects without public constructors (newInstance, beacon, fields,
 * fill), and compare objects field by field (assertSameFields). scan is the one route into
 * BeaconService. It enables the shadow adapter, registers a recording listener, replays adverts to
 * every registered LeScanCallback, and advances the main looper so the scan periods run.
 */
package com.midarel.beaconconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconProcessService;
import com.midarel.beacon.kit.BeaconService;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beacon.kit.MidarelBeaconConnectionV4;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.TLM;
import com.midarel.beacon.kit.VersionUtils;
import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beacon.kit.connection.BluetoothLEHelper4;
import com.midarel.beacon.kit.connection.CmdReadConfigurationResponse;
import com.midarel.beacon.kit.connection.CmdRequest;
import com.midarel.beacon.kit.connection.CmdResponse01;
import com.midarel.beacon.kit.connection.CmdWriteConfigurationRequest;
import com.midarel.beacon.kit.connection.ReceivePacket;
import com.midarel.beacon.kit.constants.*;

import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the beacon SDK the screens rely on: codes, gates, the V4 packets, parcels and advert parsing. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * HexString2Bytes takes digits two at a time in either case. An odd length ("abc") or a
     * non-hex digit ("0g") gives null instead of a partial array. bytesToHex always writes
     * lowercase, so "C4BE84" comes back as "c4be84".
     */
    @Test
    public void hexUrlAndSecureIntervalCodes() {
        assertArrayEquals(new byte[]{0x0a, (byte) 0xFF, (byte) 0xc5}, MidarelUtils.HexString2Bytes("0aFFc5"));
        assertNull(MidarelUtils.HexString2Bytes("abc"));
        assertNull(MidarelUtils.HexString2Bytes("0g"));
        assertEquals("c4be84", MidarelUtils.bytesToHex(MidarelUtils.HexString2Bytes("C4BE84")));
        byte[] url = {1, 'm', 'i', 'd', 'a', 'r', 'e', 'l', 0, 'x'};
        assertArrayEquals(url, MidarelUtils.encodeUrl("https://www.midarel.com/x"));
        assertEquals("https://www.midarel.com/x", MidarelUtils.decodeUrl(url));
        // An unsupported scheme or a character that can't be encoded, such as a space, makes
        // encodeUrl return null instead of a truncated encoding.
        assertNull(MidarelUtils.encodeUrl("ftp://midarel.com"));
        assertNull(MidarelUtils.encodeUrl("http://a b"));
        // Every real interval must survive the enum to int to enum round trip. An int with no
        // mapping, such as 12345, falls back to UNKNOWN.
        for (SecureBroadcastInterval interval : SecureBroadcastInterval.values()) {
            if (interval != SecureBroadcastInterval.UNKNOWN) {
                assertEquals(interval, MidarelUtils.getSecureBroadcastInterval(MidarelUtils.getSecureBroadcastIntervalInt(interval)));
            }
        }
        assertEquals(SecureBroadcastInterval.UNKNOWN, MidarelUtils.getSecureBroadcastInterval(12345));
    }

    @Test
    public void codeTablesFallBackToUnknown() {
        // Codes 0 to 11 map to the constant whose ordinal equals the code, so the enum order is
        // the wire order. The first unused code, 12, gives UNKNOWN.
        for (int code = 0; code < 12; code++) {
            assertEquals(code, TransmitPower.getTransmitPower(code).ordinal());
        }
        assertEquals(TransmitPower.UNKNOWN, TransmitPower.getTransmitPower(12));
        // The highest supported level depends on the model: A0 stops at LEVEL2, B0 at LEVEL7 and
        // C0 at LEVEL11. Up to that level the values rise strictly, so for A0 the checks are
        // LEVEL1 above LEVEL0 and LEVEL2 above LEVEL1.
        String[] models = {"A0", "B0", "C0"};
        TransmitPower[] highest = {TransmitPower.LEVEL2, TransmitPower.LEVEL7, TransmitPower.LEVEL11};
        for (int m = 0; m < models.length; m++) {
            for (int level = 1; level <= highest[m].ordinal(); level++) {
                assertTrue(TransmitPower.getTransmitPowerValue(TransmitPower.values()[level], models[m])
                        > TransmitPower.getTransmitPowerValue(TransmitPower.values()[level - 1], models[m]));
            }
            // The first level past the model's limit, and UNKNOWN, give a null value instead of a
            // number, so callers must handle null.
            assertNull(TransmitPower.getTransmitPowerValue(TransmitPower.values()[highest[m].ordinal() + 1], models[m]));
            assertNull(TransmitPower.getTransmitPowerValue(TransmitPower.UNKNOWN, models[m]));
        }
        // isMicroTX returns a Boolean object, and here it is FALSE rather than null, even for
        // UNKNOWN.
        assertEquals(Boolean.FALSE, TransmitPower.isMicroTX(TransmitPower.LEVEL0, "B0"));
        assertEquals(Boolean.FALSE, TransmitPower.isMicroTX(TransmitPower.UNKNOWN, "C0"));
        // Code 0 is the shortest interval, 100.0, and each later code up to 9 must be strictly
        // longer.
        assertEquals(100.0, AdvertisingInterval.getAdvertisingIntervalValue(AdvertisingInterval.getAdvertisingInterval(0)), 0);
        for (int code = 1; code < 10; code++) {
            assertTrue(AdvertisingInterval.getAdvertisingIntervalValue(AdvertisingInterval.getAdvertisingInterval(code))
                    > AdvertisingInterval.getAdvertisingIntervalValue(AdvertisingInterval.getAdvertisingInterval(code - 1)));
        }
        // Code 10 is outside the table. Its UNKNOWN constant has a null value, like the transmit
        // power table above.
        assertEquals(AdvertisingInterval.UNKNOWN, AdvertisingInterval.getAdvertisingInterval(10));
        assertNull(AdvertisingInterval.getAdvertisingIntervalValue(AdvertisingInterval.UNKNOWN));
        // The loop covers UNKNOWN too, so UNKNOWN must also round trip through its own value. An
        // unmapped 4 still resolves to UNKNOWN.
        for (AccelerometerSensitivity s : AccelerometerSensitivity.values()) {
            assertEquals(s, AccelerometerSensitivity.getAccleromerterSensitivity(AccelerometerSensitivity.getAccelerometerSensitivityValue(s)));
        }
        assertEquals(AccelerometerSensitivity.UNKNOWN, AccelerometerSensitivity.getAccleromerterSensitivity(4));
        assertEquals(EnergySavingMode.UNKNOWN, EnergySavingMode.getEnergySavingMode(2));
        // The moving state has two real codes (0 STILL and 1 MOVING) and 0xFF for DISABLED. Any
        // other code, such as 2, is UNKNOWN.
        assertEquals(Beacon.MovingState.STILL, Beacon.MovingState.getMovingState(0));
        assertEquals(Beacon.MovingState.MOVING, Beacon.MovingState.getMovingState(1));
        assertEquals(Beacon.MovingState.DISABLED, Beacon.MovingState.getMovingState(0xFF));
        assertEquals(Beacon.MovingState.UNKNOWN, Beacon.MovingState.getMovingState(2));
    }

    /**
     * Table-driven: each case is model, firmware and an 8-character mask, where character i is the
     * expected result of gate i. For example, "C0 3.0 11000010" passes isAbove2_3 and isAbove3_0
     * but not isAbove3_1, so the version thresholds include the named version. "B0 2.2" failing
     * isAbove2_3 confirms the lower edge.
     */
    @Test
    public void firmwareAndModelGates() throws Exception {
        // model, firmware, then isAbove2_3, 3_0, 3_1, 4_0, isNoSensor, isTwoSensors, isSupportPreventSquatter, isSupportEnergySavingMode
        String[] cases = {"A0 1.0 00001000", "B0 2.2 00000001", "B0 2.3 10000011", "B0 3.1 11100001",
                "C0 3.0 11000010", "C0 3.3 11100000", "C1 4.0 11110110", "C8 3.1 11100100"};
        for (String c : cases) {
            String[] p = c.split(" ");
            // Only the model name and firmware string are set. Every gate must decide from those
            // two fields alone.
            Beacon b = beacon(p[0], p[1]);
            boolean[] got = {VersionUtils.isAbove2_3(b), VersionUtils.isAbove3_0(b), VersionUtils.isAbove3_1(b),
                    VersionUtils.isAbove4_0(b), VersionUtils.isNoSensor(b), VersionUtils.isTwoSensors(b),
                    VersionUtils.isSupportPreventSquatter(b), VersionUtils.isSupportEnergySavingMode(b)};
            for (int i = 0; i < got.length; i++) {
                // The message carries the case and the gate index, so a failure points straight at
                // one gate.
                assertEquals(c + " #" + i, p[2].charAt(i) == '1', got[i]);
            }
        }
    }

    /**
     * Two beacons go through the round trip: an all-default one, which checks nulls and zeros, and
     * one where fill gives every field a distinct value. The distinct values would expose two
     * fields written and read in swapped order.
     */
    @Test
    public void beaconSurvivesAParcel() throws Exception {
        // Beacon is created through a reflected no-arg constructor, because newInstance bypasses
        // access checks.
        Beacon filled = (Beacon) newInstance(Beacon.class);
        fill(filled, 1);
        for (Beacon beacon : new Beacon[]{(Beacon) newInstance(Beacon.class), filled}) {
            Parcel parcel = Parcel.obtain();
            beacon.writeToParcel(parcel, 0);
            // The parcel must be rewound before reading; otherwise createFromParcel would start at
            // the end and read nothing.
            parcel.setDataPosition(0);
            Beacon copy = Beacon.CREATOR.createFromParcel(parcel);
            // No bytes may be left over. Leftover bytes mean writeToParcel wrote a field that
            // createFromParcel never reads.
            assertEquals(0, parcel.dataAvail());
            assertSameFields(beacon, copy);
            parcel.recycle();
        }
    }

    @Test
    public void v4PacketsReassembleAndConfigurationsRoundTrip() {
        String uid = "00112233445566778899aabbccddeeff";
        // The configuration sets every field, including null password and broadcast key, so each
        // slot in the packet layout is exercised.
        byte[] packet = new CmdWriteConfigurationRequest(null, new BeaconConfiguration.Builder()
                .setTransmiPower(TransmitPower.LEVEL9).setAdvertisingInterval(AdvertisingInterval.ADVERTISING_INTERVAL_1285)
                .setMeasuredPower(-59).setEnergySavingMode(EnergySavingMode.LIGHT_SENSOR).setShakingEnabled(true)
                .setIBeaconEnabled(false).setProximityUUID("e2c56db5-dffb-48d2-b060-d0f5a71096e0").setMajor(65535).setMinor(0)
                .setSecureBroadcastInterval(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY)
                .setTemperatureSamplingInterval(60000).setLightSamplingInterval(1000)
                .setAccelerometerSensitivity(AccelerometerSensitivity.MEDIUM).setEddystoneUID(uid)
                .setEddystoneURL("https://www.midarel.com/x").setEddystoneTLMInterval(EddystoneTLMInterval.values()[3])
                .setAliBeaconEnabled(true).setPassword(null).setBroadcastKey(null).build()).getBytes();
        ReceivePacket receive = new ReceivePacket();
        // The packet is replayed in 20-byte chunks. appendPacketBytes returns 1 while more bytes
        // are expected and 2 on the chunk that completes the packet. For a 45-byte packet the
        // chunks start at 0, 20 and 40, and only the one at 40 expects 2.
        for (int i = 0; i < packet.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(packet, i, Math.min(i + 20, packet.length));
            assertEquals(i + 20 >= packet.length ? 2 : 1, receive.appendPacketBytes(chunk));
        }
        // The bytes of a write request are parsed with the read-response parser, so both must
        // share one field layout.
        CmdReadConfigurationResponse read = new CmdReadConfigurationResponse(receive.getReceivedPacketBytes());
        // Type 1 and result code 0 head the list. The proximity UUID comes back in uppercase. The
        // 32-digit Eddystone UID comes back split into NID and BID, which rejoin and lowercase to
        // the input.
        assertEquals(Arrays.<Object>asList(1, 0, TransmitPower.LEVEL9, AdvertisingInterval.ADVERTISING_INTERVAL_1285, -59,
                EnergySavingMode.LIGHT_SENSOR, true, true, false, "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 65535, 0,
                SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY, 60000, 1000, AccelerometerSensitivity.MEDIUM,
                uid, "https://www.midarel.com/x", EddystoneTLMInterval.values()[3]),
                Arrays.<Object>asList(read.getType(), read.getResultCode(), read.getTransmitPower(), read.getAdvertisingInterval(),
                read.getMeasuredPower(), read.getEnergySavingMode(), read.isShakingEnabled(), read.isAliBeaconEnabled(),
                read.isIBeaconEnabled(), read.getProximityUUID(), read.getMajor(), read.getMinor(),
                read.getSecureBroadcastInterval(), read.getTemperatureSamplingInterval(), read.getLightSamplingInterval(),
                read.getAccelerometerSensitivity(), (read.getEddystoneNID() + read.getEddystoneBID()).toLowerCase(),
                read.getEddystoneURL(), read.getEddystoneTLMInterval()));
        // A null password and broadcast key are still written, as zero-filled fields of 16 and 20
        // bytes.
        assertArrayEquals(new byte[16], read.getField(BeaconConfiguration.FIELD_PASSWORD));
        assertArrayEquals(new byte[20], read.getField(BeaconConfiguration.FIELD_BROADCAST_KEY));

        // A configuration with only major set, plus an UNKNOWN transmit power, omits every other
        // field.
        CmdReadConfigurationResponse partial = new CmdReadConfigurationResponse(new CmdWriteConfigurationRequest(null,
                new BeaconConfiguration.Builder().setMajor(7).setTransmiPower(TransmitPower.UNKNOWN).build()).getBytes());
        // Omitted fields read back as null from getField and from the integer getters. Enum
        // getters report UNKNOWN instead. UNKNOWN transmit power is not written at all, so its raw
        // field is null.
        assertEquals(Arrays.<Object>asList(7, null, null, null, null, TransmitPower.UNKNOWN, SecureBroadcastInterval.UNKNOWN,
                AccelerometerSensitivity.UNKNOWN), Arrays.<Object>asList(partial.getMajor(), partial.getMinor(),
                partial.getField(BeaconConfiguration.FIELD_PASSWORD), partial.getField(BeaconConfiguration.FIELD_BROADCAST_KEY),
                partial.getField(BeaconConfiguration.FIELD_TRANSMIT_POWER), partial.getTransmitPower(),
                partial.getSecureBroadcastInterval(), partial.getAccelerometerSensitivity()));

        // This stream starts like a real one, so the first chunk returns 1. The chunk that follows
        // returns 3, which the parser uses to reject a packet.
        ReceivePacket bad = new ReceivePacket();
        assertEquals(1, bad.appendPacketBytes(new byte[]{1, 3}));
        assertEquals(3, bad.appendPacketBytes(new byte[]{0, 0, 0, 1, 9, 9}));
        // An empty first chunk is rejected at once with 3.
        assertEquals(3, new ReceivePacket().appendPacketBytes(new byte[0]));
        // The type is read from byte 1 and the result code from bytes 2 and 3 in big-endian order:
        // 0x06, 0x17 gives 0x617.
        CmdResponse01 refused = new CmdResponse01(new byte[]{1, 7, 0x06, 0x17, 0, 0});
        assertEquals(Arrays.asList(7, 0x617), Arrays.asList(refused.getType(), refused.getResultCode()));
        // A response too short to hold a result code must not report 0, which would count as
        // success.
        assertTrue(new CmdResponse01(new byte[]{1, 7}).getResultCode() != 0);
        // A write acknowledged with no command queued sends nothing more.
        new BluetoothLEHelper4(RuntimeEnvironment.getApplication())
                .sendPacket(new BluetoothGattCharacteristic(BluetoothLEHelper4.GattInfo.MIDAREL_WRITE_CHAR_UUID, 0, 0));
    }

    /**
     * Three adverts are fed in. The third carries a status frame one byte short of 23, empty
     * Eddystone service data and a trailing manufacturer-specific structure (type 0xFF). It must
     * be dropped without stopping the other two.
     */
    @Test
    public void scanReadsStatusFramesByFirmwareAndSkipsMalformedAdverts() throws Exception {
        List<Beacon> found = scan(
                advert(status(0xB0, 0x22, 5, 2, 1, 0, 0, 0, 1, 2, 0xFF, 0xFE, 0x0A, 0x0B, 0x0C, 80, 25, 4, 0x21, 1, 2, 3, 1),
                        bytes(0x20, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)),
                advert(status(0xB0, 0x30, 3, 0x0B, 2, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0x0D, 90, 0xFF, 0, 0xFF, 0x34, 0x12, 0, 1),
                        bytes(0x00, 0xEE, 1, 2, 3)),
                advert(Arrays.copyOf(status(0xB0, 0x30), 22), new byte[0], 5, 0xFF, 0x4C, 0x00, 0x02, 0x15));
        assertEquals(2, found.size());
        // Multi-byte values read big-endian for major and minor: 1,2 gives 258 and 0xFF,0xFE gives
        // 65534. The accelerometer count reads low byte first: 1,2,3 gives 0x030201. Firmware 0x22
        // is shown as "2.2", and this firmware leaves transmit power and interval UNKNOWN.
        assertEquals(Arrays.<Object>asList("B0", "2.2", "0A0B0C", 258, 65534, 80, 25, 80 * 0.045, 0x030201,
                Beacon.MovingState.MOVING, true, false, false, TransmitPower.UNKNOWN, AdvertisingInterval.UNKNOWN, false),
                summary(found.get(0)));
        // Under firmware 3.0 the same frame position gives LEVEL3 for transmit power. A 0xFF
        // temperature byte gives null temperature and null light. The count bytes 0x34,0x12,0 give
        // 0x1234.
        assertEquals(Arrays.<Object>asList("B0", "3.0", "00000D", 1, 2, 90, null, null, 0x1234,
                Beacon.MovingState.STILL, false, true, true, TransmitPower.LEVEL3, AdvertisingInterval.UNKNOWN, false),
                summary(found.get(1)));
    }

    @Test
    public void tlmTemperatureIsSignedFixedPoint() throws Exception {
        // Both adverts carry the same TLM frame except for the first temperature byte: 0x19 in one
        // and 0xFF in the other.
        List<Beacon> found = scan(advert(status(0xB0, 0x30), bytes(0x20, 0, 0x0B, 0xB8, 0x19, 0x80, 0, 0, 0, 1, 0, 0, 0, 2)),
                advert(status(0xB0, 0x30), bytes(0x20, 0, 0x0B, 0xB8, 0xFF, 0x80, 0, 0, 0, 1, 0, 0, 0, 2)));
        // The raw value is read from the private field, so the check covers the stored value and
        // not any formatted output.
        Field temperature = TLM.class.getDeclaredField("temperature");
        temperature.setAccessible(true);
        // The two temperature bytes form a signed 16-bit big-endian number, so 0xFF,0x80 must give
        // -0x80 and not 65408.
        assertEquals(0x1980, temperature.getInt(found.get(0).getEddystoneTLM())); // 25.5 degrees
        assertEquals(-0x80, temperature.getInt(found.get(1).getEddystoneTLM())); // -0.5 degrees
    }

    @Test
    public void v1ConnectionListensToEverySensorAgainAfterAReconnect() throws Exception {
        AppHost.prepareDevice(true);
        // The beacon is given the simulated device's model, firmware and address, so the
        // connection targets that device.
        SimBeacon sim = SimBeacon.v1("C4:BE:84:00:00:01");
        SimGatt.install(sim);
        Beacon beacon = beacon(sim.model, sim.firmware);
        // macAddress is set by reflection because beacon() fills only the model and firmware.
        Field mac = Beacon.class.getDeclaredField("macAddress");
        mac.setAccessible(true);
        mac.set(beacon, sim.mac);
        final List<String> calls = new ArrayList<String>();
        // The callback is a dynamic proxy that records only method names and returns null. The
        // test checks which callbacks arrived, not their arguments.
        MidarelBeaconConnection connection = new MidarelBeaconConnection(RuntimeEnvironment.getApplication(), beacon,
                (MidarelBeaconConnection.BeaconConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{MidarelBeaconConnection.BeaconConnectionCallback.class}, new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                calls.add(method.getName());
                                return null;
                            }
                        }));
        // Two full connect and disconnect rounds run on one connection object. The second round
        // proves the sensor updates are registered again and not only on the first connect.
        for (int round = 0; round < 2; round++) {
            // Clearing the list keeps the first round's callbacks from satisfying the second
            // round's check.
            calls.clear();
            connection.connect();
            AppHost.run(2000);
            assertTrue(round + ": " + calls, calls.contains("onUpdateLightData") && calls.contains("onUpdateMovingState"));
            connection.disconnect();
        }
    }

    @Test
    public void v4RepliesCarryingAnErrorCodeAreNotTakenForData() throws Exception {
        MidarelBeaconConnectionV4 connection = new MidarelBeaconConnectionV4(RuntimeEnvironment.getApplication(), beacon("C0", "4.0"));
        final List<Object> calls = new ArrayList<Object>();
        // One recording handler serves both the connection callback and the sensor listener. The
        // list shows the order of calls across both, with each method's arguments.
        InvocationHandler record = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
                return null;
            }
        };
        // The connection callback is swapped into the private field after construction, replacing
        // the one the constructor set.
        Field callback = MidarelBeaconConnectionV4.class.getDeclaredField("beaconConnectionCallback");
        callback.setAccessible(true);
        callback.set(connection, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MidarelBeaconConnectionV4.BeaconConnectionCallback.class}, record));
        connection.setSensorListener((MidarelBeaconConnectionV4.SensorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MidarelBeaconConnectionV4.SensorListener.class}, record));
        Field field = MidarelBeaconConnectionV4.class.getDeclaredField("bluetoothGattCallback");
        field.setAccessible(true);
        // The private GATT callback is invoked directly with a null gatt, so no Bluetooth stack is
        // involved.
        BluetoothGattCallback gatt = (BluetoothGattCallback) field.get(connection);
        BluetoothGattCharacteristic sensor = new BluetoothGattCharacteristic(BluetoothLEHelper4.GattInfo.MIDAREL_SENSOR_CHAR_UUID, 0, 0);
        // A sensor notification whose packet carries a nonzero code in its second createPacket
        // argument must produce no sensor-listener call.
        sensor.setValue(CmdRequest.createPacket(64, 1, new byte[]{1, 35}));
        gatt.onCharacteristicChanged(null, sensor);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(BluetoothLEHelper4.GattInfo.MIDAREL_READ_CHAR_UUID, 0, 0);
        // A read reply carrying 0x8400 must be reported as a failure with that code, 33024, and
        // then a disconnect. No data callback may follow.
        read.setValue(CmdRequest.createPacket(0, 0x8400, new byte[0]));
        gatt.onCharacteristicChanged(null, read);
        assertEquals(Arrays.<Object>asList("onConnectedFailure[33024]", "onDisconnected"), calls);
    }

    @Test
    public void processServiceEndsItsThreadAndExpiryCheckWhenDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent scanService = new Intent(app, BeaconService.class);
        // The shadow application is told that binding to BeaconService returns that service's
        // binder, so the process service's bind can resolve.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(scanService,
                new ComponentName(app, BeaconService.class), Robolectric.buildService(BeaconService.class).get().onBind(scanService));
        ServiceController<BeaconProcessService> controller = Robolectric.buildService(BeaconProcessService.class).create().bind();
        Field messages = BeaconProcessService.class.getDeclaredField("messageHandler");
        Field expiry = BeaconProcessService.class.getDeclaredField("expiryHandler");
        messages.setAccessible(true);
        expiry.setAccessible(true);
        // The message handler appears only after the service's worker thread has started, so the
        // test polls until the field is set.
        while (messages.get(controller.get()) == null) {
            Thread.sleep(10);
        }
        // The worker thread is captured before destroy, so the test can check that it ends.
        Thread thread = ((Handler) messages.get(controller.get())).getLooper().getThread();
        Handler expiryHandler = (Handler) expiry.get(controller.get());
        // Three seconds of main-looper time pass first, so any expiry check the service schedules
        // is already pending when it is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.unbind().destroy();
        // Destroy must stop the worker looper. The join waits up to 2 seconds, and a thread still
        // alive after that fails the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
        // A posted Runnable is a message with what 0.
        assertFalse(expiryHandler.hasMessages(0));
    }

    /**
     * The getters are gathered in a fixed order, so one list comparison shows every mismatching
     * scan field at once.
     */
    private static List<Object> summary(Beacon b) {
        return Arrays.<Object>asList(b.getHardwareModelName(), b.getFirmwareVersion(), b.getSerialNumber(), b.getMajor(),
                b.getMinor(), b.getBatteryLevel(), b.getTemperature(), b.getLight(), b.getAccelerometerCount(),
                b.getMovingState(), b.isPasswordEnabled(), b.isSecretEnabled(), b.isEnergySavingEnabled(),
                b.getTransmitPower(), b.getAdvertisingInterval(), b.isEddystoneEnabled());
    }

    /** Feeds each advert from its own device to a BeaconService and returns the beacons its scan periods report. */
    private static List<Beacon> scan(byte[]... adverts) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the shadow adapter enabled, the service can register its LE scan callbacks.
        shadowOf(adapter).setEnabled(true);
        BeaconService service = Robolectric.setupService(BeaconService.class);
        final List<Beacon> found = new ArrayList<Beacon>();
        // The listener interface is loaded by name and set through reflection, and a proxy stands
        // in for it. The proxy adds every beacon list the service reports.
        Class<?> type = Class.forName("com.midarel.beacon.kit.BeaconListener");
        BeaconService.class.getMethod("setBeaconListener", type).invoke(service, Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                    @SuppressWarnings("unchecked")
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        found.addAll((List<Beacon>) args[0]);
                        return null;
                    }
                }));
        // Idling the main looper lets the service start scanning and register its callbacks before
        // any advert is replayed.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < adverts.length; i++) {
            // The callbacks are copied before the loop, so a callback that starts or stops a scan
            // during delivery can't disturb the iteration.
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
                // Each advert comes from its own address, C4:BE:84:00:02 followed by its index in
                // hex, so the service doesn't merge two adverts as one device.
                scan.onLeScan(adapter.getRemoteDevice(String.format("C4:BE:84:00:02:%02X", i)), -60, adverts[i]);
            }
        }
        // Ten seconds of looper time let the scan periods finish and report to the listener before
        // the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        service.onDestroy();
        return found;
    }

    /** An advert listing 80E7 and FEAA with the given service data, then raw AD bytes. */
    private static byte[] advert(byte[] status, byte[] eddystone, int... extra) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first structure has length 5, type 0x03 (complete list of 16-bit service UUIDs), and
        // then E780 and FEAA, each low byte first.
        out.write(bytes(5, 0x03, 0xE7, 0x80, 0xAA, 0xFE), 0, 6);
        for (byte[] data : new byte[][]{status, eddystone}) {
            // The length counts the type byte and the 2 UUID bytes as well as the data, hence data
            // length plus 3.
            out.write(data.length + 3);
            out.write(0x16);
            // The UUID is chosen by reference equality, so status and eddystone must be different
            // arrays.
            out.write(data == status ? bytes(0xE7, 0x80) : bytes(0xAA, 0xFE), 0, 2);
            out.write(data, 0, data.length);
        }
        // The extra values go out raw after the service data, so callers can append malformed or
        // extra structures.
        out.write(bytes(extra), 0, extra.length);
        return out.toByteArray();
    }

    /** A 23-byte E780 status frame: model, firmware, bytes 2.. as given, the rest zero. */
    private static byte[] status(int... values) {
        // Arrays.copyOf pads with zeros or cuts to exactly 23 bytes, so status(0xB0, 0x30) gives a
        // zeroed frame that names only the model and firmware.
        return Arrays.copyOf(bytes(values), 23);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits are kept, so 0xFF becomes -1 and 0xB0 becomes -80.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static Beacon beacon(String model, String firmware) throws Exception {
        Beacon beacon = (Beacon) newInstance(Beacon.class);
        // Fields are matched by name, and all other fields keep the defaults of the no-arg
        // constructor.
        for (Field field : fields(Beacon.class)) {
            if (field.getName().equals("hardwareModelName")) field.set(beacon, model);
            if (field.getName().equals("firmwareVersion")) field.set(beacon, firmware);
        }
        return beacon;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        // setAccessible lets non-public constructors be used. A type without a no-arg constructor
        // makes getDeclaredConstructor throw.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            // Only the class's own instance fields are returned, made accessible. Static and
            // compiler-generated fields are skipped, so constants and synthetic references are
            // neither filled nor compared.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** Gives every field, nested SDK objects included, a value of its own. */
    private static void fill(Object target, int seed) throws Exception {
        for (Field field : fields(target.getClass())) {
            Class<?> type = field.getType();
            // The seed advances once per field, so with seed 1 the fields receive 1, 2, 3 and so
            // on in declaration order, and no two fields share a value.
            int n = seed++;
            Object value;
            // Type decides the value. Strings get "v" plus the number. Booleans alternate with
            // parity. An enum gets the constant at index 1 + n % (count - 2), which skips the
            // first and last constants: with 5 constants and n = 4 it picks index 2. An enum
            // therefore needs at least three constants.
            if (type == String.class) value = "v" + n;
            else if (type == int.class || type == Integer.class) value = n;
            else if (type == double.class || type == Double.class) value = n + 0.5;
            else if (type == boolean.class) value = n % 2 == 0;
            else if (type.isEnum()) value = type.getEnumConstants()[1 + n % (type.getEnumConstants().length - 2)];
            else {
                // Any other type is treated as a nested object: it is created with its no-arg
                // constructor and filled in turn.
                value = newInstance(type);
                // Seeding the nested object with n * 10 keeps its values apart from the outer
                // ones: field 3 fills its object from 30.
                fill(value, n * 10);
            }
            // The value is written even into private fields, because fields() made them
            // accessible.
            field.set(target, value);
        }
    }

    private static void assertSameFields(Object expected, Object actual) throws Exception {
        for (Field field : fields(expected.getClass())) {
            Object e = field.get(expected);
            Object a = field.get(actual);
            // A non-null SDK object field that isn't an enum is compared field by field,
            // recursively. The copy made from the parcel is a separate object, so equality of the
            // whole object would not be a reliable check.
            if (e != null && !field.getType().isEnum() && field.getType().getName().startsWith("com.midarel")) {
                assertNotNull(field.getName(), a);
                assertSameFields(e, a);
            } else {
                // Everything else, including null expected values, is compared with assertEquals
                // under the field's name, so an unexpected non-null copy also fails.
                assertEquals(field.getName(), e, a);
            }
        }
    }
}
