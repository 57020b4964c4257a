/*
 * Drives a GATT session with a beacon from an Android app: initialize obtains the adapter, connect
 * opens the link, and checkGattServices and checkEddystoneServices pick out the two services that
 * the command methods work on. Commands are turned into request objects, split into 20-byte
 * packets and written one at a time, with the gatt callback expected to call sendPacket after each
 * completed write so the queue advances, and getSendCmdType tells that callback which command is
 * in flight. Incoming notifications go to receivePacket, which reassembles them per characteristic
 * and stores the decoded response for a single getResponse call. Passwords, broadcast keys and
 * configurations are checked and converted before anything is written.
 */
package com.midarel.beacon.kit.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Wraps one GATT connection: the discovered services, the outgoing packet queue,
 * per-characteristic reassembly of incoming packets and the last decoded response. Commands return
 * 0 when the first write is queued, 33024 when a service, characteristic or value is unusable or
 * the stack refuses the write, 1536 for a rejected password or key, 256 while another multi-packet
 * write is pending, and 15xx codes from configuration checks.
 */
public class BluetoothLEHelper4 implements Serializable {
    /**
     * Key passed to MidarelUtils.HMacSHA512 when a password is turned into the 16 bytes sent to
     * the beacon; changing it changes every derived password.
     */
    static final String PASSWORD_KEY = "PASSWORD_HMAC_KEY_PLACEHOLDER";
    /**
     * Key given to MidarelUtils.decrypt_AES_256 to open 90-character broadcast keys, both in
     * writeBroadcastKey and in isExpired.
     */
    static final String BROADCAST_KEY_SECRET = "BROADCAST_KEY_SECRET_PLACEHOLDER";
    private Context context = null;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private String bluetoothDeviceAddress = null;
    private BluetoothGatt bluetoothGatt = null;

    /**
     * Set only by readConfiguration; every other request sent through midarelService's write
     * characteristic is built from it, so until readConfiguration runs those requests receive
     * null.
     */
    private Beacon beacon;

    /**
     * Partial incoming messages keyed by characteristic UUID, so packets arriving on different
     * characteristics are reassembled separately; an entry exists only while its message is
     * incomplete.
     */
    private Map<UUID, ReceivePacket> packetMap;

    // 写入发送的包
    private ArrayList<byte[]> writePackets;
    /**
     * Index of the next packet sendPacket will write; it starts at 1 because writeCharAllBytes
     * writes packet 0 itself.
     */
    private int sendPacketNumber = 1;
    /**
     * Command type of the latest write started through writeCharSingleBytes or writeCharAllBytes,
     * -1 before any; resetSendPacket leaves it unchanged, so the callback can still read it after
     * the queue clears.
     */
    private int sendCmdType = -1;

    /**
     * Filled by checkGattServices and checkEddystoneServices. Command methods return 33024 while
     * their service is null, but the listen methods dereference it directly and need the check to
     * have succeeded first.
     */
    private BluetoothGattService midarelService = null;
    private BluetoothGattService eddyStoneService = null;

    /**
     * Latest decoded response, cleared when getResponse hands it out.
     */
    private CmdResponse cmdResponse;

    /**
     * Only stores the context; initialize must succeed before connect can open anything.
     */
    public BluetoothLEHelper4(Context context) {
        this.context = context;
        packetMap = new HashMap<UUID, ReceivePacket>();
    }

    /**
     * The manager is cached after the first successful lookup, but the adapter is fetched again on
     * each call; false means Bluetooth is unavailable, and connect will then return false.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * Call with the list from a finished service discovery. If several services match, the last
     * one wins, and a service found by an earlier call stays set even when this list lacks it, so
     * true can reflect an earlier list.
     */
    public boolean checkGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService gattService : services) {
            if (gattService.getUuid().equals(
                    GattInfo.MIDAREL_SERVICE_UUID)) {
                midarelService = gattService;
            }
        }
        return midarelService != null;
    }

    /**
     * Same scan as checkGattServices, for eddyStoneService, with the same rule that an earlier
     * match is kept.
     */
    public boolean checkEddystoneServices(List<BluetoothGattService> services) {
        for (BluetoothGattService gattService : services) {
            if (gattService.getUuid().equals(
                    GattInfo.EDDYSTONE_SERVICE_UUID)) {
                eddyStoneService = gattService;
            }
        }
        return eddyStoneService != null;
    }

    /**
     * Returns false when initialize has not produced an adapter or the address is null.
     */
    public boolean connect(String address, BluetoothGattCallback gattCallback) {
        boolean result = false;
        if (bluetoothAdapter != null && address != null) {
            // Same address and a still-open gatt means the existing object is asked to reconnect
            // and its result is returned; after close() the gatt is null, so this branch is
            // skipped and a fresh connection is made.
            if (bluetoothDeviceAddress != null
                    && address.equals(bluetoothDeviceAddress)
                    && bluetoothGatt != null) {
                result = bluetoothGatt.connect();
            } else {
                final BluetoothDevice device = bluetoothAdapter
                        .getRemoteDevice(address);

                bluetoothDeviceAddress = address;
                // autoConnect is false, so the stack makes one direct attempt; the outcome arrives
                // through gattCallback, and this method reports true once the request has been
                // issued.
                bluetoothGatt = device.connectGatt(context, false, gattCallback);
                System.out.println("device.getBondState==" + device.getBondState());
                result = true;
            }
        }
        return result;
    }

    /**
     * Turns on notifications for the sensor characteristic: the local flag routes changes to the
     * gatt callback, and the descriptor write asks the beacon to send them.
     */
    public void listenSensorChar() {

        BluetoothGattCharacteristic characteristic = midarelService
                .getCharacteristic(GattInfo.MIDAREL_SENSOR_CHAR_UUID);
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Same steps as listenSensorChar for the read characteristic, but it subscribes with
     * indications, which the peer sends with acknowledgement.
     */
    public void listenReadChar() {
        BluetoothGattCharacteristic characteristic = midarelService
                .getCharacteristic(GattInfo.MIDAREL_READ_CHAR_UUID);
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        // Android handles one GATT request at a time, so the next request, such as the other
        // listen call, should wait for the descriptor write callback.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * These three methods each issue a single read of an eddyStoneService characteristic; the
     * value arrives in the read callback, and the return value only says whether the read was
     * started.
     */
    public boolean listenLockStateChar() {

        BluetoothGattCharacteristic characteristic = eddyStoneService
                .getCharacteristic(GattInfo.EDDYSTONE_LOCK_STATE_CHAR_UUID);
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean listenUnLockChar() {

        BluetoothGattCharacteristic characteristic = eddyStoneService
                .getCharacteristic(GattInfo.EDDYSTONE_UNLOCK_CHAR_UUID);
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean listenResetChar() {

        BluetoothGattCharacteristic characteristic = eddyStoneService
                .getCharacteristic(GattInfo.EDDYSTONE_FACTORY_RESET_CHAR_UUID);
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Dropping the reference makes the next connect open a new connection even for the same
     * address; returns false when nothing was open. The packet queue and the discovered services
     * are left as they are.
     */
    public boolean close() {
        boolean result = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            result = true;
        }
        return result;
    }

    /**
     * 发送认证密码
     *
     * @param password 密码
     */
    public int requireWritePermission(String password) {
        // The 16-byte password hash is written in one packet straight to the authorization
        // characteristic, bypassing the packet queue and leaving sendCmdType unchanged; 1536 means
        // the password could not be converted.
        int result;
        if (midarelService != null) {
            BluetoothGattCharacteristic authorizationCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_AUTHORIZATION_CHAR_UUID);
            if (authorizationCharacteristic != null) {
                byte[] passwordBytes = convertPassword2Bytes(password);
                if (passwordBytes != null) result = writeCharacteristic(authorizationCharacteristic, passwordBytes);
                else result = 1536;
            } else result = 33024;
        } else result = 33024;
        return result;
    }

    /**
     * Sends the new password through the write characteristic as a queued multi-packet request.
     */
    public int setPassword(String password) {
        int result;
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                byte[] passwordBytes;
                // A null password is sent as 16 zero bytes instead of a hash.
                if (password == null) passwordBytes = new byte[16];
                else passwordBytes = convertPassword2Bytes(password);
                if (passwordBytes != null) {
                    CmdSetPasswordRequest cmdSetPasswordRequest = new CmdSetPasswordRequest(beacon, passwordBytes);
                    result = writeCharAllBytes(writeCharacteristic, cmdSetPasswordRequest.getBytes(), cmdSetPasswordRequest.getCmdType());
                } else result = 1536;
            } else result = 33024;
        } else result = 33024;
        return result;
    }

    /**
     * 读取配置信息
     *
     * @param beacon beacon信息
     */
    public int readConfiguration(Beacon beacon) {
        // Stored before the service checks, so the beacon is kept even when this call returns
        // 33024.
        this.beacon = beacon;
        int result;
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                CmdReadConfigurationRequest cmdReadConfigurationRequest = new CmdReadConfigurationRequest(beacon);
                result = writeCharAllBytes(writeCharacteristic, cmdReadConfigurationRequest.getBytes(), cmdReadConfigurationRequest.getCmdType());
            } else result = 33024;
        } else result = 33024;
        return result;
    }

    /**
     * Accepts null (sent as 20 zero bytes), a 40-character hex key, or a 90-character sealed key
     * carrying an expiry; any other length, a failed decryption, an expired key or hex that does
     * not yield 20 bytes returns 1536.
     */
    public int writeBroadcastKey(String broadcastKey) {
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                byte[] broadcastKeyBytes;
                if (broadcastKey != null && broadcastKey.length() != 40 && broadcastKey.length() != 90) {
                    return 1536;
                }
                if (broadcastKey == null) broadcastKeyBytes = new byte[20];
                else {
                    int length = broadcastKey.length();
                    // For 90 characters the first two are dropped and the remaining 88 decrypted;
                    // the plain text holds the 40-character key followed by a hex expiry in
                    // seconds.
                    if (length == 90) {
                        String strs = broadcastKey.substring(2, length);
                        broadcastKey = MidarelUtils.decrypt_AES_256(strs, BROADCAST_KEY_SECRET);
                        if (broadcastKey == null) return 1536;
                        else {
                            // The hex suffix is read as seconds and scaled to milliseconds: a
                            // suffix of 3E8 gives 1000 s, that is 1000000 ms, and any current time
                            // past that is rejected.
                            long timeStamp = Long.valueOf(Integer.parseInt(broadcastKey.substring(40, broadcastKey.length()), 16));
                            if (System.currentTimeMillis() > (timeStamp * 1000))
                                return 1536;
                        }
                        // Only the 40-character key part is sent; the expiry never reaches the
                        // beacon.
                        broadcastKey = broadcastKey.substring(0, 40);
                    }
                    broadcastKeyBytes = MidarelUtils.HexString2Bytes(broadcastKey);
                }
                // 40 hex characters make 20 bytes; any other result means the key did not convert
                // to a full key.
                if (broadcastKeyBytes == null || broadcastKeyBytes.length != 20)
                    return 1536;
                CmdWriteBroadcastKeyRequest cmdWriteBroadcastKeyRequest = new CmdWriteBroadcastKeyRequest(beacon, broadcastKeyBytes);
                return writeCharAllBytes(writeCharacteristic, cmdWriteBroadcastKeyRequest.getBytes(), cmdWriteBroadcastKeyRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * Builds a request that carries nothing beyond the stored beacon and sends it through the
     * packet queue.
     */
    public int resetAcceleratorCount() {
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                CmdResetAcceleratorCountRequest cmdResetAcceleratorCountRequest = new CmdResetAcceleratorCountRequest(beacon);
                return writeCharAllBytes(writeCharacteristic, cmdResetAcceleratorCountRequest.getBytes(), cmdResetAcceleratorCountRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * Sends a 3-byte LED argument made by createLEDBytes: a zero byte, the mode, and the low byte
     * of cycle.
     */
    public int flashLightWitCommand(byte mode, int cycle) {
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                byte[] ledBytes = new byte[3];
                createLEDBytes(mode, cycle, ledBytes);
                CmdFlashLightWitCommandRequest cmdFlashLightWitCommandRequest = new CmdFlashLightWitCommandRequest(beacon, ledBytes);
                return writeCharAllBytes(writeCharacteristic, cmdFlashLightWitCommandRequest.getBytes(), cmdFlashLightWitCommandRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * The configuration is validated before any packet is built; the first failed check's 15xx
     * code is returned and nothing is written.
     */
    public int writeBeaconConfiguration(BeaconConfiguration beaconConfiguration) {
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                int result = checkBeaconConfiguration(beaconConfiguration);
                if (result != 0) return result;
                CmdWriteConfigurationRequest cmdWriteBeaconConfigurationRequest = new CmdWriteConfigurationRequest(beacon, beaconConfiguration);
                return writeCharAllBytes(writeCharacteristic, cmdWriteBeaconConfigurationRequest.getBytes(), cmdWriteBeaconConfigurationRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * Same pattern as resetAcceleratorCount, with a factory reset request.
     */
    public int resetToFactorySettings() {
        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                CmdResetToFactoryRequest cmdResetToFactoryRequest = new CmdResetToFactoryRequest(beacon);
                return writeCharAllBytes(writeCharacteristic, cmdResetToFactoryRequest.getBytes(), cmdResetToFactoryRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * Same pattern as resetAcceleratorCount, with a request to reload sensor data.
     */
    public int reloadSensorData() {

        if (midarelService != null) {
            BluetoothGattCharacteristic writeCharacteristic = midarelService
                    .getCharacteristic(GattInfo.MIDAREL_WRITE_CHAR_UUID);
            if (writeCharacteristic != null) {
                CmdReloadSensorDataRequest cmdReloadSensorDataRequest = new CmdReloadSensorDataRequest(beacon);
                return writeCharAllBytes(writeCharacteristic, cmdReloadSensorDataRequest.getBytes(), cmdReloadSensorDataRequest.getCmdType());
            } else return 33024;
        } else return 33024;
    }

    /**
     * Eddystone writes go out as one packet with command type 1, so the key must be at most 20
     * bytes; a missing characteristic or a longer key gives 33024. They do not check for a pending
     * queued command.
     */
    public int writeEddystoneUnlockConfiguration(byte[] key) {
        if (eddyStoneService != null) {
            return writeCharSingleBytes(eddyStoneService.getCharacteristic(GattInfo.EDDYSTONE_UNLOCK_CHAR_UUID), key, 1);
        } else return 33024;
    }

    /**
     * Writes the single byte 2 to the factory reset characteristic.
     */
    public int writeEddystoneResetConfiguration() {
        if (eddyStoneService != null) {
            return writeCharSingleBytes(eddyStoneService.getCharacteristic(GattInfo.EDDYSTONE_FACTORY_RESET_CHAR_UUID), new byte[]{2}, 1);
        } else return 33024;
    }

    /**
     * Writes the single byte 0 to the lock state characteristic.
     */
    public int writeEddystoneLockConfiguration() {
        if (eddyStoneService != null) {
            return writeCharSingleBytes(eddyStoneService.getCharacteristic(GattInfo.EDDYSTONE_LOCK_STATE_CHAR_UUID), new byte[]{0x00}, 1);
        } else return 33024;
    }

    /**
     * True means unusable: the URL must match the http, https or ftp pattern and encode to at most
     * 17 bytes through MidarelUtils.encodeUrl.
     */
    private boolean isURLInValid(String urlString) {
        if (Pattern.matches("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?", urlString)) {
            byte[] bytes = MidarelUtils.encodeUrl(urlString);
            if (bytes != null && bytes.length <= 17) return false;
        }
        return true;
    }

    /**
     * Expects the 32-character UID; this checks that the first 20 characters are hex and
     * isBIDInValid checks the last 12, so together they cover the whole string.
     */
    private boolean isNIDInValid(String nid) {
        return nid.length() != 32 || !Pattern.matches("[a-f0-9A-F]{20}", nid.substring(0, 20));
    }

    private boolean isBIDInValid(String bid) {
        return bid.length() != 32 || !Pattern.matches("[a-f0-9A-F]{12}", bid.substring(20, 32));
    }

    /**
     * The accepted range is 0 to 15 inclusive.
     */
    private boolean isEddystoneEIDRotKInValid(int rotK) {
        return rotK < 0 || rotK > 15;
    }

    private boolean isEddystoneEIDCounterInValid(int counter) {
        return counter < 0;
    }

    /**
     * Checks run in a fixed order and the first failure returns: with major 70000 and minor -1 the
     * result is 1555, not 1556. Null fields are skipped, so a configuration with every field null
     * passes with 0.
     */
    private int checkBeaconConfiguration(BeaconConfiguration beaconConfiguration) {
        // An empty broadcast key passes the length test, sampling intervals must be 0 or 1000 to
        // 65535, and eddystoneEIDIKey must be exactly 16 bytes.
        if (beaconConfiguration.measuredPower != null && (beaconConfiguration.measuredPower > 128 || beaconConfiguration.measuredPower < -127))
            return 1539;
        else if (beaconConfiguration.proximityUUID != null && !(checkUUIDLegal(beaconConfiguration.proximityUUID)))
            return 1554;
        else if (beaconConfiguration.major != null && (beaconConfiguration.major > 65535 || beaconConfiguration.major < 0))
            return 1555;
        else if (beaconConfiguration.minor != null && (beaconConfiguration.minor > 65535 || beaconConfiguration.minor < 0))
            return 1556;
        else if (beaconConfiguration.broadcastKey != null && ((beaconConfiguration.broadcastKey.length() != 0 && beaconConfiguration.broadcastKey.length() != 40 && beaconConfiguration.broadcastKey.length() != 90) || isExpired(beaconConfiguration.broadcastKey)))
            return 1559;
        else if (beaconConfiguration.temperatureSamplingInterval != null && ((beaconConfiguration.temperatureSamplingInterval < 1000 && beaconConfiguration.temperatureSamplingInterval != 0) || beaconConfiguration.temperatureSamplingInterval > 65535))
            return 1569;
        else if (beaconConfiguration.lightSamplingInterval != null && ((beaconConfiguration.lightSamplingInterval < 1000 && beaconConfiguration.lightSamplingInterval != 0) || beaconConfiguration.lightSamplingInterval > 65535))
            return 1570;
        else if (beaconConfiguration.eddystoneUID != null && isNIDInValid(beaconConfiguration.eddystoneUID))
            return 1588;
        else if (beaconConfiguration.eddystoneUID != null && isBIDInValid(beaconConfiguration.eddystoneUID))
            return 1589;
        else if (beaconConfiguration.eddystoneURL != null && isURLInValid(beaconConfiguration.eddystoneURL))
            return 1590;
        else if (beaconConfiguration.eddystoneEIDIKey != null && beaconConfiguration.eddystoneEIDIKey.length != 16)
            return 1593;
        else if (beaconConfiguration.eddystoneEIDRotK != null && isEddystoneEIDRotKInValid(beaconConfiguration.eddystoneEIDRotK))
            return 1594;
        else if (beaconConfiguration.eddystoneEIDCounter != null && isEddystoneEIDCounterInValid(beaconConfiguration.eddystoneEIDCounter))
            return 1595;
        else return 0;
    }

    /**
     * The string must be 36 characters with '-' at 8, 13, 18 and 23, made only of hex digits
     * (either case) and '-'.
     */
    private boolean checkUUIDLegal(String UUIDStr) {
        boolean result = false;
        // Lowercasing lets one a-f range accept both cases; the dash positions are checked before
        // the character loop.
        if (UUIDStr.length() == 36 && (UUIDStr.charAt(8) == '-' && UUIDStr.charAt(13) == '-' && UUIDStr.charAt(18) == '-' && UUIDStr.charAt(23) == '-')) {
            String hexStr = UUIDStr.toLowerCase();
            for (int i = 0; i < hexStr.length(); i++) {
                if (!(hexStr.charAt(i) >= 'a' && hexStr.charAt(i) <= 'f')
                        && !(hexStr.charAt(i) <= '9' && hexStr.charAt(i) >= '0')
                        && !(hexStr.charAt(i) == '-')) {
                    return result;
                }
                // result becomes true only when the loop reaches the last character without
                // returning.
                if (i == hexStr.length() - 1) result = true;
            }
        }
        return result;
    }

    /**
     * 40-character and empty keys never count as expired; a 90-character key does when it cannot
     * be decrypted or its hex suffix, read as seconds, lies before the current time, the same rule
     * writeBroadcastKey applies.
     */
    private boolean isExpired(String key) {
        int length = key.length();
        if (length == 90) {
            String strs = key.substring(2, length);
            String bid = MidarelUtils.decrypt_AES_256(strs, BROADCAST_KEY_SECRET);
            if (bid == null) return true;
            else {
                long timeStamp = Long.valueOf(Integer.parseInt(bid.substring(40, bid.length()), 16));
                if (System.currentTimeMillis() > (timeStamp * 1000)) return true;
            }
        }
        return false;
    }

    /**
     * Only the low 8 bits of cycle survive: cycle 300 is 0x12C and is stored as 0x2C, that is 44.
     */
    private void createLEDBytes(byte mode, int cycle, byte[] ledBytes) {
        ledBytes[0] = 0x00;
        ledBytes[1] = mode;
        ledBytes[2] = (byte) (cycle & 0x00FF);
    }

    /**
     * 将密码的UTF-8字节做HMAC-SHA512,取前16个字节
     *
     * @param password 密码
     */
    private byte[] convertPassword2Bytes(String password) {
        // 16 bytes is the length of every password sent, matching the zero array setPassword uses
        // for null.
        byte[] result = new byte[16];
        byte[] passwordBytes;
        try {
            passwordBytes = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // The copy needs a digest of at least 16 bytes, which the 64-byte SHA-512 output provides.
        System.arraycopy(MidarelUtils.HMacSHA512(passwordBytes, PASSWORD_KEY), 0, result, 0, 16);
        return result;
    }

    /**
     * The 20-byte cap is the BLE payload that fits the default 23-byte ATT MTU. A return of 0 only
     * means the stack took the value, and 33024 that it refused it; completion is reported through
     * the gatt callback.
     */
    private int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        int result;
        // An empty array passes these checks and is written as a zero-length value.
        if (characteristic != null && value != null && value.length >= 0 && value.length <= 20) {
            characteristic.setValue(value);
            result = bluetoothGatt.writeCharacteristic(characteristic) ? 0 : 33024;
        } else result = 33024;
        return result;
    }

    /**
     * Records the command type for the callback and writes one packet without touching the queue.
     */
    private int writeCharSingleBytes(BluetoothGattCharacteristic characteristic, byte[] value, int cmdType) {
        sendCmdType = cmdType;
        return writeCharacteristic(characteristic, value);
    }

    private int writeCharAllBytes(BluetoothGattCharacteristic characteristic, byte[] value, int cmdType) {
        int result;
        if (characteristic != null && value != null && value.length >= 0) {
            // A non-null queue means an earlier multi-packet command has not finished, so this one
            // is refused with 256 and nothing is sent.
            if (writePackets == null) {
                sendCmdType = cmdType;
                // An empty value yields no packets and therefore 33024.
                writePackets = createWritePackets(value);
                if (writePackets == null || writePackets.size() == 0)
                    result = 33024;
                else {
                    result = writeCharacteristic(characteristic, writePackets.get(0));
                }
                // A command that could not start leaves no queue behind to block the next one.
                if (result != 0) resetSendPacket();
            } else result = 256;
        } else result = 33024;
        return result;
    }

    /**
     * Call this once per completed write. Each call sends the next queued packet. The call after
     * the last packet, or a packet the stack refuses, clears the queue so a new command can start;
     * with no queue it does nothing more. For a 45-byte request (packets of 20, 20 and 5 bytes),
     * writeCharAllBytes sends #0, two calls send #1 and #2, and the third call resets.
     */
    public void sendPacket(BluetoothGattCharacteristic characteristic) {
        // sendPacketNumber equal to the list size means every packet has gone out.
        if (writePackets != null && sendPacketNumber != writePackets.size()) {
            if (writeCharacteristic(characteristic, writePackets.get(sendPacketNumber)) != 0) resetSendPacket();
            else sendPacketNumber++;
        } else resetSendPacket();
    }

    /**
     * Can be called directly to drop a pending command, for example after a disconnect, so the
     * next writeCharAllBytes is not answered with 256; sendCmdType is kept.
     */
    public void resetSendPacket() {
        writePackets = null;
        sendPacketNumber = 1;
    }

    /**
     * Read in the write callback to tell which command a completed write belongs to.
     */
    public int getSendCmdType() {
        return sendCmdType;
    }

    /**
     * Cuts the value into 20-byte slices with the remainder last: 40 bytes give two slices of 20,
     * 41 give 20, 20 and 1, and an empty value gives an empty list.
     */
    private ArrayList<byte[]> createWritePackets(byte[] value) {
        ArrayList<byte[]> packets;
        if (value == null) return null;
        int needWritePacketLength = value.length;
        packets = new ArrayList<byte[]>();
        for (int i = 0; i < needWritePacketLength; i += 20) {
            // The slice starting at i is the last one when no more than 20 bytes remain.
            if (value.length <= i + 20) {
                byte[] dest = new byte[value.length - i];
                System.arraycopy(value, i, dest, 0, value.length - i);
                packets.add(dest);
            } else {
                byte[] dest = new byte[20];
                System.arraycopy(value, i, dest, 0, 20);
                packets.add(dest);
            }
        }
        return packets;
    }

    /**
     * Returns ReceivePacket's status to the caller; a 2 means getResponse now holds a newly
     * decoded response.
     */
    public int receivePacket(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        ReceivePacket receivePacket;
        // A fresh ReceivePacket is stored only if it reports more packets to come, so a
        // single-packet message never enters the map.
        if (!packetMap.containsKey(uuid)) receivePacket = new ReceivePacket();
        else receivePacket = packetMap.get(uuid);
        int result = receivePacket.appendPacketBytes(characteristic.getValue());
        // 1: more packets follow, 2: packet complete, 3: error
        if (result == 1) packetMap.put(uuid, receivePacket);
        else if (result == 2) {
            // The entry is removed before decoding, so the next packet on this characteristic
            // starts a new message.
            packetMap.remove(uuid);
            convertPacketBytes2CmdResponse(receivePacket.getReceivedPacketBytes());
        } else if (result == 3) packetMap.remove(uuid);

        return result;
    }

    /**
     * Anything other than version 1 is kept as a plain CmdResponse. For version 1 with result code
     * 0, type 0 decodes as a read configuration response and type 64 as a sensor update; other
     * types and any nonzero result code stay CmdResponse01.
     */
    private void convertPacketBytes2CmdResponse(byte[] bytes) {
        CmdResponse cmdResponse = new CmdResponse(bytes);
        if (cmdResponse.getVersion() == 1) {
            CmdResponse01 cmdResponse01 = new CmdResponse01(bytes);
            if (cmdResponse01.getResultCode() == 0) {
                switch (cmdResponse01.getType()) {
                    case 0:
                        cmdResponse = new CmdReadConfigurationResponse(bytes);
                        break;
                    case 64:
                        cmdResponse = new CmdUpdateSensorResponse(bytes);
                        break;
                    default:
                        cmdResponse = cmdResponse01;
                        break;
                }
            } else cmdResponse = cmdResponse01;
        }
        // The local variable shadows the field; this assignment replaces any response not yet
        // fetched.
        this.cmdResponse = cmdResponse;
    }

    /**
     * One-shot: a second call returns null until receivePacket completes another message.
     */
    public CmdResponse getResponse() {
        CmdResponse result = this.cmdResponse;
        this.cmdResponse = null;
        return result;
    }


    /**
     * UUIDs of the two services and the characteristics the methods above read, write or subscribe
     * to.
     */
    public static class GattInfo {

        public final static UUID MIDAREL_SERVICE_UUID = UUID
                .fromString("DEAE0200-7A4E-1BA2-834A-50A30CCAE0E4");


        public final static UUID MIDAREL_AUTHORIZATION_CHAR_UUID = UUID
                .fromString("DEAE0201-7A4E-1BA2-834A-50A30CCAE0E4");


        public final static UUID MIDAREL_WRITE_CHAR_UUID = UUID
                .fromString("DEAE0202-7A4E-1BA2-834A-50A30CCAE0E4");


        public final static UUID MIDAREL_READ_CHAR_UUID = UUID
                .fromString("DEAE0203-7A4E-1BA2-834A-50A30CCAE0E4");


        public final static UUID MIDAREL_SENSOR_CHAR_UUID = UUID
                .fromString("DEAE0204-7A4E-1BA2-834A-50A30CCAE0E4");


        /**
         * The standard Client Characteristic Configuration descriptor, written by the listen
         * methods to enable notifications or indications.
         */
        public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb");

        public final static UUID EDDYSTONE_SERVICE_UUID = UUID
                .fromString("a3c87500-8ed3-4bdf-8a39-a01bebede295");


        public final static UUID EDDYSTONE_UNLOCK_CHAR_UUID = UUID
                .fromString("a3c87507-8ed3-4bdf-8a39-a01bebede295");


        public final static UUID EDDYSTONE_LOCK_STATE_CHAR_UUID = UUID
                .fromString("a3c87506-8ed3-4bdf-8a39-a01bebede295");

        public final static UUID EDDYSTONE_FACTORY_RESET_CHAR_UUID = UUID
                .fromString("a3c8750b-8ed3-4bdf-8a39-a01bebede295");
    }
}
