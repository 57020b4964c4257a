/*
 * Wraps Android's BluetoothGatt for pre-4.0 beacons, where each setting or sensor value is its own
 * characteristic. Call initialize once, then connect. When the caller's callback reports
 * discovered services, pass them to checkGattServices, which caches the base and sensor services
 * that every later read, write and listen looks up through find. Each request only starts an
 * operation, and the outcome arrives on the BluetoothGattCallback given to connect. Android runs
 * one GATT operation at a time, so the caller must wait for each callback before issuing the next
 * request, or the call returns false.
 */
package com.midarel.beacon.kit.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * One GATT connection to a beacon below firmware 4.0: one characteristic per setting, in a base
 * service and a sensor service. Every request returns false when it could not be started; the
 * result arrives on the connection's callback.
 */
public class BluetoothLEHelper {
    /** BASE_WORK_MODE value that resets the beacon to factory settings. */
    public static final byte WORK_MODE_FACTORY_RESET = 0x01;

    /**
     * Context used for the Bluetooth system service lookup and for connectGatt.
     */
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address of the last connect, kept so a repeat connect to the same device reuses
     * bluetoothGatt instead of opening a second one.
     */
    private String bluetoothDeviceAddress;
    private BluetoothGatt bluetoothGatt;
    /**
     * Both services are null until checkGattServices succeeds. Until then find returns null, so
     * every request fails with false.
     */
    private BluetoothGattService baseService;
    private BluetoothGattService sensoService;

    public BluetoothLEHelper(Context context) {
        this.context = context;
    }

    /**
     * Can be called again: the manager is looked up once and kept, while the adapter is fetched
     * anew each time. False means no Bluetooth manager or adapter, and connect will then refuse
     * every address.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /** Reuses the gatt of the same address; otherwise opens a new one without auto-connect. */
    public boolean connect(String address, BluetoothGattCallback callback) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Reconnecting an existing gatt keeps the callback from its first connect; the callback
        // passed now is ignored on this path.
        if (address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            return bluetoothGatt.connect();
        }
        bluetoothDeviceAddress = address;
        // autoConnect false makes a direct connection attempt rather than waiting in the
        // background for the device to appear.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, callback);
        return bluetoothGatt != null;
    }

    /**
     * After close, bluetoothGatt is null, so the next connect opens a new gatt even for the same
     * address, and every request fails until then.
     */
    public boolean close() {
        if (bluetoothGatt == null) {
            return false;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
        return true;
    }

    /** Every model and firmware has both the base and the sensor service. */
    public boolean checkGattServices(String hardwareVersion, String firmwareVersion, List<BluetoothGattService> services) {
        // Both are cleared first so services from an earlier connection never survive a failed
        // check. If the list holds the same service UUID twice, the last one wins.
        baseService = null;
        sensoService = null;
        for (BluetoothGattService service : services) {
            if (GattInfo.BASE_SERVICE_UUID.equals(service.getUuid())) {
                baseService = service;
            } else if (GattInfo.SENSO_SERVICE_UUID.equals(service.getUuid())) {
                sensoService = service;
            }
        }
        return baseService != null && sensoService != null;
    }

    /**
     * Looks in the base service first and falls back to the sensor service, so callers need not
     * know which service owns a UUID. Returns null when neither has it.
     */
    private BluetoothGattCharacteristic find(UUID uuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (baseService != null) {
            characteristic = baseService.getCharacteristic(uuid);
        }
        if (characteristic == null && sensoService != null) {
            characteristic = sensoService.getCharacteristic(uuid);
        }
        return characteristic;
    }

    public boolean readCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = find(uuid);
        // False when the characteristic is missing, there is no gatt, or Android refuses to start
        // the read.
        return characteristic != null && bluetoothGatt != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    private boolean write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = find(uuid);
        if (characteristic == null || bluetoothGatt == null || value == null) {
            return false;
        }
        // The value is set on the shared characteristic object just before the write, and
        // writeCharacteristic sends whatever value it holds at that moment.
        characteristic.setValue(value);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /** Local notification flag plus the CCCD write; the device confirms in onDescriptorWrite. */
    private boolean listen(UUID uuid) {
        BluetoothGattCharacteristic characteristic = find(uuid);
        if (characteristic == null || bluetoothGatt == null) {
            return false;
        }
        // The local flag is set before the descriptor check, so a false result for a missing CCCD
        // still leaves notifications routed locally.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // ENABLE_NOTIFICATION_VALUE asks for notifications, not indications.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean getBaseSettings() {
        return readCharacteristic(GattInfo.BASE_PARAMS_SETTINGS_UUID);
    }

    public boolean getMidarelSettings() {
        return readCharacteristic(GattInfo.SENSO_PARAMS_SETTINGS_UUID);
    }

    public boolean getSecureBroadcastRotation() {
        return readCharacteristic(GattInfo.BASE_SECURE_BROADCAST_UUID);
    }

    public boolean readSecondBeaconState() {
        return readCharacteristic(GattInfo.BASE_SECOND_ENABLE_UUID);
    }

    public boolean readSecondBeaconUUID() {
        return readCharacteristic(GattInfo.BASE_SECOND_UUID);
    }

    public boolean readSecondBeaconMajorAndMinor() {
        return readCharacteristic(GattInfo.BASE_SECOND_MAJOR_MINOR_UUID);
    }

    public boolean listenTemperatureChar() {
        return listen(GattInfo.SENSO_TEMPERATURE_UUID);
    }

    public boolean listenBrightnessChar() {
        return listen(GattInfo.SENSO_BRIGHT_UUID);
    }

    public boolean listenAcceleratorCountChar() {
        return listen(GattInfo.SENSO_ACCELERATOR_UUID);
    }

    public boolean listenAcceleratorMovingChar() {
        return listen(GattInfo.SENSO_IS_MOVING_UUID);
    }

    /**
     * The password bytes go out as given with no length check; null makes write return false
     * without touching the device.
     */
    public boolean updateWritePassword(byte[] password) {
        return write(GattInfo.BASE_CHANGE_PWD_UUID, password);
    }

    /**
     * Sends the current password to the check characteristic; the outcome arrives in
     * onCharacteristicWrite.
     */
    public boolean requireWritePermission(byte[] password) {
        return write(GattInfo.BASE_CHECK_PWD_UUID, password);
    }

    public boolean writeBaseSettings(byte[] data) {
        return write(GattInfo.BASE_PARAMS_SETTINGS_UUID, data);
    }

    public boolean writeSensoSettings(byte[] data) {
        return write(GattInfo.SENSO_PARAMS_SETTINGS_UUID, data);
    }

    public boolean writeProximityUUID(byte[] data) {
        return write(GattInfo.BASE_UUID_UUID, data);
    }

    public boolean writeMajorMinor(byte[] data) {
        return write(GattInfo.BASE_MAJOR_MINOR_UUID, data);
    }

    public boolean writeSecondProximityUUID(byte[] data) {
        return write(GattInfo.BASE_SECOND_UUID, data);
    }

    public boolean writeSecondMajorMinor(byte[] data) {
        return write(GattInfo.BASE_SECOND_MAJOR_MINOR_UUID, data);
    }

    public boolean enableSecondIBeacon(byte[] data) {
        return write(GattInfo.BASE_SECOND_ENABLE_UUID, data);
    }

    public boolean enableIBeacon(byte[] data) {
        return write(GattInfo.BASE_ENABLE_IBEACON_UUID, data);
    }

    public boolean enableAliBeacon(byte[] data) {
        return write(GattInfo.BASE_ENABLE_ALIBEACON_UUID, data);
    }

    public boolean enableBackgroundEnhancement(byte[] data) {
        return write(GattInfo.BASE_ENABLE_BACKGROUND_ENHANCEMENT_UUID, data);
    }

    public boolean writeBroadcastKey(byte[] data) {
        return write(GattInfo.BASE_BROADCAST_KEY_UUID, data);
    }

    public boolean writeSecureBroadcastInterval(byte[] data) {
        return write(GattInfo.BASE_SECURE_BROADCAST_UUID, data);
    }

    public boolean onFlashLightWitCommand(byte[] data) {
        return write(GattInfo.SENSO_LED_UUID, data);
    }

    public boolean reloadMidarelData() {
        return write(GattInfo.SENSO_FORCE_UPDATE_UUID, new byte[]{1});
    }

    /**
     * Writes three zero bytes to the same characteristic that listenAcceleratorCountChar
     * subscribes to.
     */
    public boolean resetAccelerometerCount() {
        return write(GattInfo.SENSO_ACCELERATOR_UUID, new byte[3]);
    }

    public boolean resetToFactorySettings() {
        return write(GattInfo.BASE_WORK_MODE_UUID, new byte[]{WORK_MODE_FACTORY_RESET});
    }

    /** Base service DEAE0000 with characteristics DEAE00xx; sensor service DEAE0100 with DEAE01xx. */
    public static class GattInfo {
        /**
         * Expands a four-character id into the full UUID; for example, "0104" gives
         * DEAE0104-7A4E-1BA2-834A-50A30CCAE0E4. shortId must be four hex characters to keep the
         * first group eight long.
         */
        private static UUID uuid(String shortId) {
            return UUID.fromString("DEAE" + shortId + "-7A4E-1BA2-834A-50A30CCAE0E4");
        }

        public final static UUID BASE_SERVICE_UUID = uuid("0000");
        public final static UUID BASE_PARAMS_SETTINGS_UUID = uuid("0001");
        public final static UUID BASE_UUID_UUID = uuid("0002");
        public final static UUID BASE_MAJOR_MINOR_UUID = uuid("0003");
        public final static UUID BASE_CHANGE_PWD_UUID = uuid("0004");
        public final static UUID BASE_CHECK_PWD_UUID = uuid("0005");
        public final static UUID BASE_WORK_MODE_UUID = uuid("0006");
        public final static UUID BASE_SECURE_BROADCAST_UUID = uuid("0007");
        public final static UUID BASE_BROADCAST_KEY_UUID = uuid("0008");
        public final static UUID BASE_ENABLE_IBEACON_UUID = uuid("0009");
        public final static UUID BASE_ENABLE_ALIBEACON_UUID = uuid("000A");
        public final static UUID BASE_ENABLE_BACKGROUND_ENHANCEMENT_UUID = uuid("000B");
        public final static UUID BASE_SECOND_ENABLE_UUID = uuid("000C");
        public final static UUID BASE_SECOND_UUID = uuid("000D");
        public final static UUID BASE_SECOND_MAJOR_MINOR_UUID = uuid("000E");

        public final static UUID SENSO_SERVICE_UUID = uuid("0100");
        public final static UUID SENSO_PARAMS_SETTINGS_UUID = uuid("0101");
        public final static UUID SENSO_TEMPERATURE_UUID = uuid("0102");
        public final static UUID SENSO_BRIGHT_UUID = uuid("0103");
        public final static UUID SENSO_ACCELERATOR_UUID = uuid("0104");
        public final static UUID SENSO_IS_MOVING_UUID = uuid("0105");
        public final static UUID SENSO_FORCE_UPDATE_UUID = uuid("0106");
        public final static UUID SENSO_LED_UUID = uuid("0107");

        /**
         * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902), which listen
         * writes to turn notifications on.
         */
        public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
