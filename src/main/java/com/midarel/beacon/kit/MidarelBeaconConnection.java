/*
 * Runs one GATT session with a beacon and reports each result through BeaconConnectionCallback as
 * an integer status code. connect() starts the link and a timeout. The anonymous
 * BluetoothGattCallback then chains several steps: service discovery, the base-settings read, the
 * optional second-broadcast reads, the sensor-settings read, four notification subscriptions
 * counted by listenType, and the secure-broadcast read. The connect sequence ends with
 * onConnectedState(beacon, 0, SUCCESS) once no further step is issued. Each public write method
 * stores the value it sends in a pending field, issues the write, and reports at once only when
 * the request cannot be issued. onCharacteristicWrite later copies the pending value into beacon
 * on success. On a beacon with isPasswordEnabled set, writes need haveWritePassword, which only a
 * successful requireWritePermission round trip sets.
 */
package com.midarel.beacon.kit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.midarel.beacon.kit.connection.BluetoothLEHelper;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类为Beacon的主要操作入口,客户可在连接操作成功后返回Callback,操作Beacon
 */
public class MidarelBeaconConnection {


    /**
     * sdk操作成功
     */
    public static final int SUCCESS = 0;
    /**
     * 操作失败
     */
    public static final int FAILURE = 1;
    /**
     * 参数设置以及密码设置的数据不在可设置范围内  参考{@link TransmitPower}
     * @see TransmitPower
     * @see AdvertisingInterval
     * @see EnergySavingMode
     */
    public static final int SETTING_DATA_INVALID = 2;
    /**
     * 未获得写权限
     */
    public static final int WRITE_NOT_PERMITTED = 3;
    /**
     * 计算出来的校验数据 与Beacon存储的密码数据不一致
     */
    public static final int AUTHORIZATION_FAILED = 4;
    /**
     * Beacon连接超时
     */
    public static final int CONNECTED_TIME_OUT = 5;
    /**
     * 不支持的Beacon硬件型号
     */
    public static final int ERROR_BEACON_MODEL = 6;
    /**
     * 选择功能固件版本不支持
     */
    public static final int NOT_SUPPORT = 7;
    /**
     * 服务或者特征找不到
     */
    private static final int SERVICE_OR_CHARACTERISTIC_NOT_EXIST = 8;
    /**
     * 远端设备断开了连接
     */
    public static final int DISCONNECTED_BY_REMOTE_DEVICE = 9;
    /**
     * 计算密码HMAC所用的密钥
     */
    private static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
    /**
     * 解密加密广播密钥所用的密钥
     */
    private static final String BROADCAST_KEY_SECRET = "YOUR_BROADCAST_KEY_SECRET";
    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIME_OUT = 1000 * 20;
    static final String TAG = MidarelBeaconConnection.class.getSimpleName();
    /**
     * Counts the descriptor-write acknowledgements in the notification chain. The acknowledgement
     * seen at 0 belongs to the temperature subscription and starts light. At 1 it starts the
     * accelerometer count, at 2 the moving state, and at 3 it ends the chain and marks the link
     * connected.
     */
    int listenType = 0;

    /**
     * 是否已获得写权限(验证密码)
     */
    boolean haveWritePassword = false;
    /**
     * 是否开启iBeacon
     */
    boolean isIBeaconEnabled = true;

    /**
     * 是否开启副iBeacon
     */
    boolean isSecondIBeaconEnabled = true;
    /**
     * 是否开启ALI iBeacon
     */
    boolean isAliBeaconEnabled = false;
    /**
     * 后台增强开启状态
     */
    boolean isBackgroundEnhancementEnabled = false;
    /**
     * 是否开启EddystoneUID
     */
    private boolean isEddystoneUIDEnabled = false;
    /**
     * 是否开启EddystoneURL
     */
    private boolean isEddystoneURLEnabled = false;
    /**
     * 是否开启EddystoneTLM
     */
    private boolean isEddystoneTLMEnabled = false;
    /**
     * 写入的广播密钥是否全为0
     */
    boolean isKeyZero;
    /**
     * 禁用Beacon密码
     */
    boolean isDisabledPassword;
    /**
     * 连接状态
     */
    boolean isConnected;
    /**
     * 运行上下文
     */
    private Context context;
    /**
     * Carries every read, write, subscription and close. This class treats a false return as an
     * immediate FAILURE for the caller, and a true return as a request whose result arrives later
     * in bluetoothGattCallback.
     */
    BluetoothLEHelper bluetoothLEHelper;
    /**
     * Beacon实例
     */
    Beacon beacon;
    /**
     * 参数设置实例
     */
    BaseSettings baseSettings;
    /**
     * 传感器设置实例
     */
    SensorSettings sensorSettings;
    /**
     * Runs the timeout runnables; the constructor creates it with no arguments, which binds it to
     * the Looper of the constructing thread.
     */
    Handler handler;
    /**
     * Posted by connect() only after the connect request was issued. The first
     * onConnectionStateChange removes it, so it covers only the wait for the link itself and not
     * the later read and subscription chain.
     */
    TimeOutRunnable timeOutRunnable;
    /**
     * When run while isConnected is false, it closes the link without calling any callback.
     * onConnectionStateChange removes it together with timeOutRunnable.
     */
    ConnectTimeOutRunnable connectTimeOutRunnable;
    /**
     * Pending values for writes in flight, together with major, minor, secondMajor, secondMinor
     * and secondUuid. Each write method stores its argument here before its checks. The matching
     * branch of onCharacteristicWrite copies the value into beacon only on GATT_SUCCESS. A later
     * call overwrites the value even if that call is rejected.
     */
    String uuid;
    /**
     * Copied from beacon once in the constructor and never refreshed. The model checks and
     * checkGattServices use these copies, while writeSecureBroadcastInterval reads the model and
     * firmware from beacon directly.
     */
    String hardwareVersion;
    String firmwareVersion;
    int major;
    int minor;
    int secondMajor;
    int secondMinor;
    String secondUuid;
    /**
     * Copied into beacon.secureBroadcastInterval on a successful BASE_SECURE_BROADCAST write. The
     * connect-time read sets beacon directly and leaves this field alone.
     */
    SecureBroadcastInterval secureBroadcastInterval;
    /**
     * Set by checkBaseSettingsLegal after it fills defaults in. A successful write acknowledgement
     * makes this object the new baseSettings, so it becomes the baseline for later UNKNOWN
     * fallbacks.
     */
    BaseSettings writeBaseSettings;
    /**
     * Set by checkSensoSettingsLegal and promoted to sensorSettings by a successful
     * sensor-settings write acknowledgement.
     */
    SensorSettings writeSensorSettings;
    /**
     * Receives every result. Calls made from bluetoothGattCallback arrive on whatever thread
     * delivers GATT events, while the timeout runnable calls it on the handler's thread.
     */
    BeaconConnectionCallback callback;
    /**
     * 蓝牙GATT 回调类
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Dispatches sensor notifications by characteristic UUID. hasLength guards each branch, so
        // a payload that is too short, or an unknown UUID, is dropped without any callback. Each
        // branch updates the shared beacon before passing the same value on.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_TEMPERATURE_UUID)
                    && hasLength(characteristic.getValue(), 1)) { // 温度
                // Read as an unsigned byte; for example 0x19 yields 25 and 0xFF yields null.
                int temperature = characteristic.getValue()[0] & 0xff;
                // 温度为255时该值无效
                if (temperature == 255) {
                    beacon.temperature = null;
                } else {
                    beacon.temperature = temperature;
                }
                callback.onUpdateTemperatureData(beacon, beacon.temperature);
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_BRIGHT_UUID)
                    && hasLength(characteristic.getValue(), 2)) { // 光照
                byte[] datas = characteristic.getValue();
                // Byte 0 is the mantissa and byte 1 the exponent, both unsigned. For example,
                // bytes 0x05, 0x23 give mantissa 5 and exponent 35, which calculateLux turns into
                // 9.54.
                int mantissa = datas[0] & 0xFF;
                int exponent = datas[1] & 0xFF;

                if (exponent == 255) {
                    // exponent为255时该值无效
                    beacon.light = null;
                } else {
                    beacon.light = calculateLux(exponent, mantissa);
                }

                callback.onUpdateLightData(beacon, beacon.light);
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_IS_MOVING_UUID)
                    && hasLength(characteristic.getValue(), 1)) { // 移动状态
                // How the raw byte maps to a state, including values it does not know, is decided
                // by Beacon.MovingState.getMovingState.
                int movingState = characteristic.getValue()[0] & 0xff;
                beacon.movingState = Beacon.MovingState.getMovingState(movingState);

                callback.onUpdateMovingState(beacon, beacon.movingState);
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_ACCELERATOR_UUID)
                    && hasLength(characteristic.getValue(), 3)) { // 加速器

                byte[] datas = characteristic.getValue();
                int low = 0;
                int middle = 0;
                int high = 0;
                // Three bytes form an unsigned little-endian 24-bit count, least significant byte
                // first. For example, 0x10, 0x02, 0x00 gives 16 + 512 = 528; the largest possible
                // count is 16,777,215.
                low = datas[0] & 0xff;
                middle = (datas[1] & 0xff) << 8;
                high = (datas[2] & 0xff) << 16;

                beacon.accelerometerCount = low + middle + high;
                callback.onUpdateAccelerometerCount(beacon, beacon.accelerometerCount);
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }

        /**
         * 读取特征值回调函数
         * 处理副广播UUID、副广播MajorMinor、副广播开关、BaseSetting、安全广播间隔和SensorSetting的读取结果
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---uuid =" + characteristic.getUuid().toString());
            if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---status =" + status);
            // 副广播UUID
            if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_UUID)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String  uuidOriginal = MidarelUtils.bytesToHex(characteristic.getValue());
                    // bytesToHex must give at least 32 hex characters (16 bytes). Hyphens go in at
                    // 8-4-4-4-12 and the result is upper-cased, so text starting b9407f30f5f8
                    // becomes B9407F30-F5F8-... Shorter data skips the update but still moves on
                    // to the major/minor read.
                    if (uuidOriginal != null && uuidOriginal.length() >= 32) {
                        beacon.secondProximityUUID = (uuidOriginal.substring(0, 8) + "-" + uuidOriginal.substring(8, 12) + "-" + uuidOriginal.substring(12, 16) + "-" + uuidOriginal.substring(16, 20) + "-" + uuidOriginal.substring(20, 32)).toUpperCase();
                        callback.onUpdateWithSecondBeaconUUID(beacon);
                    }
                    // 读取副广播MajorMinor
                    if (!bluetoothLEHelper.readSecondBeaconMajorAndMinor()) {
                        if (Logger.DEBUG)
                            Log.d(TAG, "onServicesDiscovered---callback connect failure:no second beacon major minor char");
                    }
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_MAJOR_MINOR_UUID)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] datas = characteristic.getValue();

                    if (hasLength(datas, 4)) {
                        byte[] datasMajor = new byte[2];
                        byte[] datasMinor = new byte[2];

                        System.arraycopy(datas, 0, datasMajor, 0, 2);
                        System.arraycopy(datas, 2, datasMinor, 0, 2);

                        // Major and minor are big-endian 16-bit values, matching
                        // convertMajorMinorToBytes. For example, 0x01, 0x02, 0x00, 0x0A gives
                        // major 258 and minor 10.
                        beacon.secondMajor = ((datas[0] & 0xff) << 8) + (datas[1] & 0xff);
                        beacon.secondMinor = ((datas[2] & 0xff) << 8) + (datas[3] & 0xff);
                        callback.onUpdateWithSecondBeaconMajorAndMinor(beacon);
                    }
                    // 读取SensorSetting数据
                    if (!bluetoothLEHelper.getMidarelSettings()) {
                        callback.onConnectedState(beacon, 0, SUCCESS);
                    }
                }
                // 副广播开关状态
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_ENABLE_UUID)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] datas = characteristic.getValue();
                    if (hasLength(datas, 1)) {
                        // Only the byte value 1 counts as enabled; any other value, including 2,
                        // reads as disabled.
                        if (datas[0] == 1) {
                            beacon.isSecondIBeaconEnabled = true;
                        } else {
                            beacon.isSecondIBeaconEnabled = false;
                        }
                        callback.onUpdateWithSecondBeaconEnable(beacon);
                    }
                    // 读取副广播UUID
                    if (!bluetoothLEHelper.readSecondBeaconUUID()) {
                        if (Logger.DEBUG)
                            Log.d(TAG, "onCharacteristicRead---callback connect failure:no second beacon  uuid char");
                    }
                }
            }
            if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_PARAMS_SETTINGS_UUID)) {
                if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---char is baseSetting");
                if (status == BluetoothGatt.GATT_SUCCESS && hasLength(characteristic.getValue(), 5)) {
                    // 读取时进行数据拆分并进行保存
                    byte[] datas = characteristic.getValue();
                    // The payload holds five bytes in this order: transmit power index,
                    // advertising interval index, energy-saving index, measured power and password
                    // flag. The enum lookups decide how an index they do not know is handled.
                    TransmitPower transmitPower = TransmitPower.getTransmitPower(datas[0] & 0xff);
                    baseSettings.setTransmitPower(transmitPower);
                    beacon.transmitPower = transmitPower;

                    AdvertisingInterval advertisingInterval = AdvertisingInterval.getAdvertisingInterval(datas[1] & 0xff);
                    baseSettings.setAdvertisingInterval(advertisingInterval);
                    beacon.advertisingInterval = advertisingInterval;

                    EnergySavingMode energySavingMode = EnergySavingMode.getEnergySavingMode(datas[2] & 0xff);
                    baseSettings.setEnergySavingMode(energySavingMode);

                    int i = datas[3] & 0xff;
                    // Narrowing to byte and widening back to int sign-extends, so the stored value
                    // lies in -128..127. For example, 0xC5 is 197 unsigned, becomes (byte) -59,
                    // and -59 is stored.
                    byte measuredPower = (byte) i;
                    i = measuredPower;
                    if (i > 127) {
                        i = i - 256;
                    }
                    baseSettings.setMeasuredPower(i);

                    // Any non-zero flag byte marks the password as enabled, which makes every
                    // gated write in this class require haveWritePassword.
                    beacon.isPasswordEnabled = datas[4] != 0 ? true : false;

                    // beacon.baseSettings and this connection's baseSettings now refer to the same
                    // object, so a setter call through either is seen by both until a successful
                    // write replaces it.
                    beacon.baseSettings = baseSettings;
                    // 仅3.3固件读取副广播状态
                    if (beacon.getFirmwareVersion().equals("3.3")) {
                        if (!bluetoothLEHelper.readSecondBeaconState()) {
                            if (Logger.DEBUG)
                                Log.d(TAG, "onCharacteristicRead---callback connect failure:no second beacon  state char");
                        }
                    } else {
                        // Without a sensor-settings read, the sequence ends here with success and
                        // skips the subscriptions and the secure-broadcast read.
                        if (!bluetoothLEHelper.getMidarelSettings()) {
                            callback.onConnectedState(beacon, 0, SUCCESS);
                        }
                    }
                } else {
                    // A failed or short base-settings read aborts the connect. FAILURE is reported
                    // and the gatt handed to this callback is closed directly, not through
                    // close().
                    callback.onConnectedState(beacon, 0, FAILURE);
                    gatt.close();
                    if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---callback connect failure:get baseSetting failure");
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECURE_BROADCAST_UUID)) {
                if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---char is dynamic mm");
                if (status == BluetoothGatt.GATT_SUCCESS && hasLength(characteristic.getValue(), 4)) {
                    // 读取时进行数据拆分并进行保存
                    byte[] datas = characteristic.getValue();
                    int byte0 = 0;
                    int byte1 = 0;
                    int byte2 = 0;
                    int byte3 = 0;

                    // Four bytes form a little-endian 32-bit value, mirroring
                    // convertSecureBroadcastIntervalToBytes. For example, 0x3C, 0x00, 0x00, 0x00
                    // gives 60, which MidarelUtils.getSecureBroadcastInterval maps to the enum. A
                    // top byte of 0x80 or more makes the int negative.
                    byte0 = datas[0] & 0xff;
                    byte1 = (datas[1] & 0xff) << 8;
                    byte2 = (datas[2] & 0xff) << 16;
                    byte3 = (datas[3] & 0xff) << 24;

                    int interval = byte0 + byte1 + byte2 + byte3;

                    beacon.secureBroadcastInterval = MidarelUtils
                            .getSecureBroadcastInterval(interval);

                    // This read is the last step of a full connect, so the success report comes
                    // from here rather than from onDescriptorWrite.
                    callback.onConnectedState(beacon, 0, SUCCESS);
                } else {
                    // isConnected, which onDescriptorWrite already set to true, is left as it is
                    // on this failure.
                    callback.onConnectedState(beacon, 0, FAILURE);
                    gatt.close();
                    if (Logger.DEBUG)
                        Log.d(TAG, "onCharacteristicRead---callback connect failure:get dynamic mm failure");
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_PARAMS_SETTINGS_UUID)) {
                if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---char is sensorSetting");
                if (status == BluetoothGatt.GATT_SUCCESS && hasLength(characteristic.getValue(), 6)) {
                    // 读取到时拆分数据并进行保存
                    byte[] datas = characteristic.getValue();
                    // Each pair of bytes is a little-endian 16-bit value: temperature interval,
                    // light interval, then accelerometer sensitivity. For example, 0xE8, 0x03
                    // gives 1000; convertSensoSettingsToBytes writes the same layout.
                    int low = 0;
                    int high = 0;
                    low = datas[0] & 0xff;
                    high = (datas[1] & 0xff) << 8;
                    sensorSettings.setTemperatureSamplingInterval(low + high);

                    low = datas[2] & 0xff;
                    high = (datas[3] & 0xff) << 8;
                    sensorSettings.setLightSamplingInterval(low + high);
                    low = datas[4] & 0xff;
                    high = (datas[5] & 0xff) << 8;
                    sensorSettings.setAccelerometerSensitivity(AccelerometerSensitivity.getAccleromerterSensitivity(low + high));

                    beacon.sensorSettings = sensorSettings;
                    // 开始监听传感器实时数据 通过onCharacteristicChanged返回
                    // The notification chain in onDescriptorWrite starts over on every connect.
                    listenType = 0;
                    // The answer comes back through onDescriptorWrite, which issues the next
                    // subscription once this one succeeds.
                    bluetoothLEHelper.listenTemperatureChar();
                } else {
                    // Connect fails here even though the base settings were read successfully.
                    callback.onConnectedState(beacon, 0, FAILURE);
                    gatt.close();
                    if (Logger.DEBUG) Log.d(TAG, "onCharacteristicRead---callback connect failure:get sensoSetting failure");
                }
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Routes each write acknowledgement by characteristic UUID to its callback. A cached
        // pending value is committed to beacon only when status is GATT_SUCCESS, and a non-success
        // status maps to FAILURE. The password check is the one exception: it reports
        // GATT_WRITE_NOT_PERMITTED separately.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_ACCELERATOR_UUID)) { // 重置加速器状态

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onResetAcceleratorCount(beacon, SUCCESS);
                } else {
                    callback.onResetAcceleratorCount(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_CHANGE_PWD_UUID)) { // 修改密码

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // isDisabledPassword tells apart the two callers that write BASE_CHANGE_PWD:
                    // disablePassword sets it before writing and writePassword clears it. It is
                    // cleared here on either outcome, so the next acknowledgement goes to
                    // onWritePassword.
                    if (isDisabledPassword) {
                        isDisabledPassword = false;
                        callback.onDisablePassword(beacon, SUCCESS);
                    } else {
                        callback.onWritePassword(beacon, SUCCESS);
                    }
                } else {
                    if (isDisabledPassword) {
                        isDisabledPassword = false;
                        callback.onDisablePassword(beacon, FAILURE);
                    } else {
                        callback.onWritePassword(beacon, FAILURE);
                    }
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_CHECK_PWD_UUID)) { // 校验密码

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // 请求写入权限成功
                    haveWritePassword = true;
                    callback.onRequireWritePermission(beacon, SUCCESS);
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    // beacon的密码与传入的密码不一致
                    callback.onRequireWritePermission(beacon, AUTHORIZATION_FAILED);
                } else {
                    callback.onRequireWritePermission(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_PARAMS_SETTINGS_UUID)) { // 更新主要配置函数
                // 回调方法中将本地保存的BaseSetting 覆盖
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only the reference is reassigned, with no copy, so the caller's object
                    // becomes the baseline that checkBaseSettingsLegal uses for UNKNOWN fields.
                    baseSettings = writeBaseSettings;
                    beacon.baseSettings = writeBaseSettings;
                    callback.onWriteBaseSetting(beacon, SUCCESS);
                } else {
                    callback.onWriteBaseSetting(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_PARAMS_SETTINGS_UUID)) { // 更新传感器配置函数
                // 回调方法中将本地保存的SensorSetting 覆盖
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sensorSettings = writeSensorSettings;
                    beacon.sensorSettings = writeSensorSettings;
                    callback.onWirteSensorSetting(beacon, SUCCESS);
                } else {
                    callback.onWirteSensorSetting(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_UUID_UUID)) { // 写ProximityUUID

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.proximityUUID = uuid;
                    callback.onWriteProximityUUID(beacon, SUCCESS);
                } else {
                    callback.onWriteProximityUUID(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_MAJOR_MINOR_UUID)) { // 写Major和Minor
                // 回调方法中将本地保存的Major和Minor 覆盖
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.major = major;
                    beacon.minor = minor;
                    callback.onWriteMajorMinor(beacon, SUCCESS);
                } else {
                    callback.onWriteMajorMinor(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_MAJOR_MINOR_UUID)) { // 写副广播Major和Minor
                // 回调方法中将本地保存的Major和Minor 覆盖
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.secondMajor = secondMajor;
                    beacon.secondMinor = secondMinor;
                    callback.onWriteSecondMajorMinor(beacon, SUCCESS);
                } else {
                    callback.onWriteSecondMajorMinor(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_UUID)) { // 写副广播UUID

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.secondProximityUUID = secondUuid;
                    callback.onWriteSecondProximityUUID(beacon, SUCCESS);
                } else {
                    callback.onWriteSecondProximityUUID(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECOND_ENABLE_UUID)) { // 开关副广播

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The field set by enableSecondIBeacon or disableSecondIBeacon picks the
                    // callback, so after two quick opposite calls the first acknowledgement is
                    // reported under the second call's direction. The iBeacon, AliBeacon and
                    // background-enhancement branches below work the same way.
                    if (isSecondIBeaconEnabled) {
                        beacon.isSecondIBeaconEnabled = true;
                        callback.onEnableSecondIBeacon(beacon, SUCCESS);
                    } else {
                        beacon.isSecondIBeaconEnabled = false;
                        callback.onDisableSecondIBeacon(beacon, SUCCESS);
                    }
                } else {
                    if (isSecondIBeaconEnabled) {
                        callback.onEnableSecondIBeacon(beacon, FAILURE);
                    } else {
                        callback.onDisableSecondIBeacon(beacon, FAILURE);
                    }
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.SENSO_FORCE_UPDATE_UUID)) { // 重载传感器数据

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReloadSensorData(beacon, SUCCESS);
                } else {
                    callback.onReloadSensorData(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_WORK_MODE_UUID)) { // 恢复出厂配置

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // disconnect() runs first, so the caller receives onConnectedState(beacon, 1,
                    // ...) before onResetToFactorySettings(SUCCESS).
                    disconnect();
                    callback.onResetToFactorySettings(beacon, SUCCESS);
                } else {
                    callback.onResetToFactorySettings(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_SECURE_BROADCAST_UUID)) { // 写安全广播间隔

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.secureBroadcastInterval = secureBroadcastInterval;
                    callback.onWriteSecureBroadcastInterval(beacon, SUCCESS);
                } else {
                    callback.onWriteSecureBroadcastInterval(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_ENABLE_IBEACON_UUID)) { // 打开/关闭iBeacon功能

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.isIBeaconEnabled = isIBeaconEnabled;
                    if (isIBeaconEnabled) {
                        callback.onEnableIBeacon(beacon, SUCCESS);
                    } else {
                        callback.onDisableIBeacon(beacon, SUCCESS);
                    }
                } else {
                    if (isIBeaconEnabled) {
                        callback.onEnableIBeacon(beacon, FAILURE);
                    } else {
                        callback.onDisableIBeacon(beacon, FAILURE);
                    }
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_ENABLE_ALIBEACON_UUID)) { // 打开/关闭alibeacon功能

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.isAliBeaconEnabled = isAliBeaconEnabled;
                    if (isAliBeaconEnabled) {
                        callback.onEnableAliBeacon(beacon, SUCCESS);
                    } else {
                        callback.onDisableAliBeacon(beacon, SUCCESS);
                    }
                } else {
                    if (isAliBeaconEnabled) {
                        callback.onEnableAliBeacon(beacon, FAILURE);
                    } else {
                        callback.onDisableAliBeacon(beacon, FAILURE);
                    }
                }
            } else if (characteristic.getUuid().equals(
                    BluetoothLEHelper.GattInfo.BASE_ENABLE_BACKGROUND_ENHANCEMENT_UUID)) { // 打开/关闭后台增强功能

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    beacon.isBackgroundEnhancementEnabled = isBackgroundEnhancementEnabled;
                    if (isBackgroundEnhancementEnabled) {
                        callback.onEnableBackgroundEnhancement(beacon, SUCCESS);
                    } else {
                        callback.onDisableBackgroundEnhancement(beacon, SUCCESS);
                    }
                } else {
                    if (isBackgroundEnhancementEnabled) {
                        callback.onEnableBackgroundEnhancement(beacon, FAILURE);
                    } else {
                        callback.onDisableBackgroundEnhancement(beacon, FAILURE);
                    }
                }
            } else if (characteristic.getUuid().equals(BluetoothLEHelper.GattInfo.BASE_BROADCAST_KEY_UUID)) { // 写安全广播key

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // isKeyZero comes from writeBroadcastKey. On success, a key of forty '0'
                    // characters sets isSecretEnabled to false and any other key sets it to true.
                    // The flag is cleared only on this success path.
                    if (isKeyZero) {
                        beacon.isSecretEnabled = false;
                        isKeyZero = false;
                    } else {
                        beacon.isSecretEnabled = true;
                    }
                    callback.onWriteBroadcastKey(beacon, SUCCESS);
                } else {
                    callback.onWriteBroadcastKey(beacon, FAILURE);
                }
            } else if (characteristic.getUuid().equals(
                    BluetoothLEHelper.GattInfo.SENSO_LED_UUID)) { // 打开关闭LED

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onFlashLightWitCommand(beacon, SUCCESS);
                } else {
                    callback.onFlashLightWitCommand(beacon, FAILURE);
                }
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Both timeout runnables are cancelled on the first state change of any kind; from
            // then on only GATT callbacks can end the connect sequence.
            handler.removeCallbacks(timeOutRunnable);
            handler.removeCallbacks(connectTimeOutRunnable);
            if (Logger.DEBUG) Logger.debug(TAG, "connect timeout---stop time out runnable");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 连接成功后发现服务 结果在onServicesDiscovered()中返回
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect with success status reports connectedState 1 with SUCCESS,
                    // whether or not disconnect() asked for it.
                    isConnected = false;
                    callback.onConnectedState(beacon, 1, SUCCESS);
                    if (Logger.DEBUG) Logger.debug(TAG, "onConnectionStateChange---callback disconnect success");
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                isConnected = false;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    callback.onConnectedState(beacon, 0, FAILURE);
                    if (Logger.DEBUG) Log.d(TAG, "onConnectionStateChange---callback connect failure");
                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    callback.onConnectedState(beacon, 1, FAILURE);
                    if (Logger.DEBUG) Log.d(TAG, "onConnectionStateChange---callback disconnect failure");
                }

            } else if (status == 133) {
                // This status is reported as a connect failure, whatever newState says.
                isConnected = false;
                callback.onConnectedState(beacon, 0, FAILURE);
            } else {
                // For any other status, a link reported as connected passes the raw GATT status to
                // the callback, so the caller may receive values outside this class's constants. A
                // disconnect is reported as DISCONNECTED_BY_REMOTE_DEVICE.
                isConnected = false;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    callback.onConnectedState(beacon, 0, status);
                    if (Logger.DEBUG) Log.d(TAG, "onConnectionStateChange---callback connect failure");
                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    callback.onConnectedState(beacon, 1, DISCONNECTED_BY_REMOTE_DEVICE);
                    if (Logger.DEBUG) Log.d(TAG, "onConnectionStateChange---callback disconnect failure");
                }
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only writes to the client characteristic configuration descriptor move listenType
            // forward. A non-success status leaves listenType unchanged and issues and reports
            // nothing further.
            if (descriptor.getUuid().equals(BluetoothLEHelper.GattInfo.CLIENT_CHARACTERISTIC_CONFIG)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // 打开监听光照实时数据
                    if (listenType == 0) {
                        listenType = 1;
                        bluetoothLEHelper.listenBrightnessChar();
                        // 打开监听加速器计数数据
                    } else if (listenType == 1) {
                        listenType = 2;
                        bluetoothLEHelper.listenAcceleratorCountChar();
                        // 打开监听是否移动实时数据
                    } else if (listenType == 2) {
                        listenType = 3;
                        bluetoothLEHelper.listenAcceleratorMovingChar();
                    } else if (listenType == 3) {
                        // The link counts as connected only after all four subscriptions;
                        // isConnected() and the timeout runnables read this flag.
                        isConnected = true;
                        // 读取安全广播周期 失败时直接返回连接成功
                        if (!bluetoothLEHelper.getSecureBroadcastRotation()) {
                            callback.onConnectedState(beacon, 0, SUCCESS);
                            readSecondIBeaconData();
                        }
                        if (Logger.DEBUG) Log.d(TAG, "onDescriptorWrite---callback connect success");
                    }
                }
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // checkGattServices gets the model and firmware strings captured at construction,
                // so the services it requires can depend on both. A false result closes the gatt
                // and fails the connect.
                List<BluetoothGattService> gattServices = gatt.getServices();
                // 检验服务库中是否存在需要的服务或者特征值
                if (bluetoothLEHelper.checkGattServices(hardwareVersion, firmwareVersion, gattServices)) {
                    // 读取baseSetting信息 结果在onCharacteristicRead()中返回
                    if (!bluetoothLEHelper.getBaseSettings()) {
                        callback.onConnectedState(beacon, 0, FAILURE);
                        // 关闭连接
                        gatt.close();
                        if (Logger.DEBUG) Log.d(TAG, "onServicesDiscovered---callback connect failure:no baseSetting char");
                    }
                } else {
                    callback.onConnectedState(beacon, 0, FAILURE);
                    gatt.close();
                    if (Logger.DEBUG)
                        Log.d(TAG, "onServicesDiscovered---callback connect failure:no baseSetting or sensorSetting service");
                }
            } else {
                callback.onConnectedState(beacon, 0, FAILURE);
                gatt.close();
                if (Logger.DEBUG)
                    Log.d(TAG, "onServicesDiscovered---callback connect failure:get beacon service failure");
            }
            super.onServicesDiscovered(gatt, status);
        }
    };

    /**
     * 数据错误异常
     */
    public class MidarelException extends Exception {
        private static final long serialVersionUID = 5433959851204242014L;

        public MidarelException() {
        }

        public MidarelException(String msg) {
            super(msg);
        }
    }

    /**
     * Builds an instance whose callback drops every notification. Unlike the public constructor,
     * it checks no arguments and creates no BluetoothLEHelper; beacon must be non-null because its
     * model and firmware are read here.
     */
    private MidarelBeaconConnection(Context context, Beacon beacon) {
        this.context = context;
        this.beacon = beacon;

        baseSettings = new BaseSettings();
        sensorSettings = new SensorSettings();
        handler = new Handler();
        timeOutRunnable = new TimeOutRunnable();
        connectTimeOutRunnable = new ConnectTimeOutRunnable();
        hardwareVersion = beacon.getHardwareModelName();
        firmwareVersion = beacon.getFirmwareVersion();
        callback = new BeaconConnectionCallback() {
            @Override
            public void onUpdateWithSecondBeaconUUID(Beacon beacon) {
            }

            @Override
            public void onUpdateWithSecondBeaconMajorAndMinor(Beacon beacon) {
            }

            @Override
            public void onUpdateWithSecondBeaconEnable(Beacon beacon) {
            }

            @Override
            public void onWritePassword(Beacon beacon, int status) {
            }

            @Override
            public void onWriteProximityUUID(Beacon beacon, int status) {
            }

            @Override
            public void onWriteMajorMinor(Beacon beacon, int status) {
            }

            @Override
            public void onWriteSecondProximityUUID(Beacon beacon, int status) {
            }

            @Override
            public void onWriteSecondMajorMinor(Beacon beacon, int status) {
            }

            @Override
            public void onEnableSecondIBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onDisableSecondIBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onEnableIBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onDisableIBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onEnableAliBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onDisableAliBeacon(Beacon beacon, int status) {
            }

            @Override
            public void onWriteSecureBroadcastInterval(Beacon beacon, int status) {
            }

            @Override
            public void onEnableBackgroundEnhancement(Beacon beacon, int status) {
            }

            @Override
            public void onDisableBackgroundEnhancement(Beacon beacon, int status) {
            }

            @Override
            public void onRequireWritePermission(Beacon beacon, int status) {
            }

            @Override
            public void onWriteBaseSetting(Beacon beacon, int status) {
            }

            @Override
            public void onWirteSensorSetting(Beacon beacon, int status) {
            }

            @Override
            public void onReloadSensorData(Beacon beacon, int status) {
            }

            @Override
            public void onResetAcceleratorCount(Beacon beacon, int status) {
            }

            @Override
            public void onResetToFactorySettings(Beacon beacon, int status) {
            }

            @Override
            public void onFlashLightWitCommand(Beacon beacon, int status) {
            }

            @Override
            public void onWriteBroadcastKey(Beacon beacon, int status) {
            }

            @Override
            public void onDisablePassword(Beacon beacon, int status) {
            }

            @Override
            public void onUpdateTemperatureData(Beacon beacon, Integer temperature) {
            }

            @Override
            public void onUpdateLightData(Beacon beacon, Double lightBrightness) {
            }

            @Override
            public void onUpdateAccelerometerCount(Beacon beacon, int accelerometerCount) {
            }

            @Override
            public void onUpdateMovingState(Beacon beacon, Beacon.MovingState movingState) {
            }

            @Override
            public void onConnectedState(Beacon beacon, int connectedState, int status) {
            }
        };
    }

    /**
     * 公用接口类
     */
    public interface BeaconConnectionCallback {

        /**
         * 更新第二个Beacon的UUID
         *
         * @param beacon 返回beacon实例
         */
        void onUpdateWithSecondBeaconUUID(Beacon beacon);

        /**
         * 更新第二个Beacon的Major和Minor
         *
         * @param beacon 返回beacon实例
         */
        void onUpdateWithSecondBeaconMajorAndMinor(Beacon beacon);

        /**
         * 更新第二个Beacon的开启状态
         *
         * @param beacon 返回beacon实例
         */
        void onUpdateWithSecondBeaconEnable(Beacon beacon);

        /**
         * 禁止Beacon密码结果返回
         *
         * @param beacon 返回beacon实例
         * @param status 成功状态码
         */
        void onDisablePassword(Beacon beacon, int status);

        /**
         * 写入Beacon密码结果返回
         *
         * @param beacon 返回beacon实例
         * @param status 成功状态码
         */
        void onWritePassword(Beacon beacon, int status);

        /**
         * 写入Beacon的UUID结果返回
         *
         * @param beacon 返回beacon实例
         * @param status 成功状态码
         */
        public void onWriteProximityUUID(Beacon beacon, int status);

        /**
         * 写入Beacon的Major和Minor结果返回
         *
         * @param beacon 返回beacon实例
         * @param status 成功状态码
         */
        public void onWriteMajorMinor(Beacon beacon, int status);

        public void onWriteSecondProximityUUID(Beacon beacon, int status);

        public void onWriteSecondMajorMinor(Beacon beacon, int status);

        public void onEnableSecondIBeacon(Beacon beacon, int status);

        public void onDisableSecondIBeacon(Beacon beacon, int status);

        public void onEnableIBeacon(Beacon beacon, int status);

        public void onDisableIBeacon(Beacon beacon, int status);

        /**
         * 开启/禁用AliBeacon回调
         * @param beacon
         * @param status
         */
        public void onEnableAliBeacon(Beacon beacon, int status);

        public void onDisableAliBeacon(Beacon beacon, int status);

        public void onWriteSecureBroadcastInterval(Beacon beacon, int status);

        public void onEnableBackgroundEnhancement(Beacon beacon, int status);

        public void onDisableBackgroundEnhancement(Beacon beacon, int status);

        public void onRequireWritePermission(Beacon beacon, int status);

        /**
         * 写入Beacon基本配置结果返回
         *
         * @param beacon 返回beacon实例
         * @param status 成功状态码
         */
        public void onWriteBaseSetting(Beacon beacon, int status);

        public void onWirteSensorSetting(Beacon beacon, int status);

        public void onReloadSensorData(Beacon beacon, int status);

        public void onResetAcceleratorCount(Beacon beacon, int status);

        public void onResetToFactorySettings(Beacon beacon, int status);

        /**
         * 连接状态返回
         * @param beacon   连接状态返回Beacon实例
         * @param connectedState  0:连接操作 1:断开操作
         * @param status          结果状态码
         */
        public void onConnectedState(Beacon beacon, int connectedState, int status);

        public void onFlashLightWitCommand(Beacon beacon, int status);

        public void onWriteBroadcastKey(Beacon beacon, int status);

        /**
         * 返回当前温度
         *
         * @param beacon      返回beacon实例
         * @param temperature 温度
         */
        public void onUpdateTemperatureData(Beacon beacon, Integer temperature);

        /**
         * 返回当前光照度
         *
         * @param beacon           返回beacon实例
         * @param lightBrightness 光照度变化
         */
        public void onUpdateLightData(Beacon beacon, Double lightBrightness);

        /**
         * 加速度感应器数据
         *
         * @param beacon             返回beacon实例
         * @param accelerometerCount 加速度计
         */
        public void onUpdateAccelerometerCount(Beacon beacon, int accelerometerCount);

        /**
         * 是否移动状态 传感器返回Beacon移动状态
         *
         * @param beacon      返回beacon实例
         * @param movingState 是否移动状态
         */
        public void onUpdateMovingState(Beacon beacon, Beacon.MovingState movingState);
    }

    /**
     * 连接操作仍然客户自己操作 SDK仅提供操作接口
     *
     * @param context  上下文
     * @param beacon   Beacon实例
     * @param callback 方法异步回调通知
     * @throws MidarelException
     */
    public MidarelBeaconConnection(Context context, Beacon beacon, BeaconConnectionCallback callback) throws MidarelException {
        // Null arguments are refused up front with MidarelException rather than surfacing later
        // inside a GATT callback.
        if (context == null) {
            throw new MidarelException("Context is null");
        }
        if (beacon == null) {
            throw new MidarelException("Beacon is null");
        }
        if (callback == null) {
            throw new MidarelException("BeaconConnectionCallback is null");
        }
        this.callback = callback;
        this.context = context;
        this.beacon = beacon;
        // Each instance gets its own BluetoothLEHelper, so separate connections do not share a
        // gatt. The model and firmware strings below are read from beacon once and never
        // refreshed.
        bluetoothLEHelper = new BluetoothLEHelper(context);
        baseSettings = new BaseSettings();
        sensorSettings = new SensorSettings();
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        handler = new Handler();
        timeOutRunnable = new TimeOutRunnable();
        connectTimeOutRunnable = new ConnectTimeOutRunnable();
        hardwareVersion = beacon.getHardwareModelName();
        firmwareVersion = beacon.getFirmwareVersion();
    }

    /**
     * Runs CONNECT_TIME_OUT after connect() issued the request, unless onConnectionStateChange
     * removed it first. It closes through the helper and reports CONNECTED_TIME_OUT under
     * connectedState 0.
     */
    class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            // 当到达连接超时 回调连接失败
            if (!isConnected) {
                close();
                callback.onConnectedState(beacon, 0, CONNECTED_TIME_OUT);
                if (Logger.DEBUG) Log.d(TAG, "TimeOutRunnable---callback connect failure:connect time out");
            }
        }
    }

    /**
     * Same guard as TimeOutRunnable, but it closes without notifying the callback.
     */
    class ConnectTimeOutRunnable implements Runnable {
        @Override
        public void run() {
            // 当到达连接超时且仍未连接时 主动关闭连接
            if (!isConnected) {
                // 关闭连接
                close();
                if (Logger.DEBUG) Log.d(TAG, "ConnectTimeOutRunnable---callback connect failure:connect time out");
            }
        }
    }

    /**
     * 由指数和尾数计算光照度
     *
     * @param exponent
     * @param mantissa
     * @return
     */
    final double calculateLux(int exponent, int mantissa) {
        // Integer division takes the exponent's high nibble as a power of two. The exponent's low
        // nibble and the mantissa's low nibble form an 8-bit factor, and the mantissa's high
        // nibble is ignored. For example, exponent 0x23 and mantissa 0x05 give 4 × 53 × 0.045 =
        // 9.54; with exponent 0 the result is at most 15 × 0.045 = 0.675.
        return Math.pow(2, exponent / 16) * ((exponent % 16) * 16 + (mantissa % 16)) * 0.045;
    }

    /**
     * 判断特征值数据是否至少包含指定字节数
     *
     * @param value  特征值数据
     * @param length 所需的最少字节数
     * @return true:足够 false:不足
     */
    private static boolean hasLength(byte[] value, int length) {
        // Null and short arrays both count as too short, so every parser that calls this can index
        // up to length - 1 with no further checks.
        return value != null && value.length >= length;
    }

    /**
     * 检验BaseSetting的写入数值
     *
     * @param baseSettings
     * @return true:legal false:illegal
     */
    private boolean checkBaseSettingsLegal(BaseSettings baseSettings) {
        // 设置进来的功率 如果未知 使用当前功率值
        TransmitPower transmitPower = baseSettings.getTransmitPower();
        // An UNKNOWN power is replaced by the current power and, being in the same else-if chain,
        // skips the model caps. The caps compare enum declaration order: A0 accepts LEVEL2 and
        // anything declared before it, and B0 accepts up to LEVEL7. C0 and the other models get no
        // cap here.
        if (TransmitPower.UNKNOWN == transmitPower) {
            // set默认的transmitPower
            baseSettings.setTransmitPower(this.baseSettings.getTransmitPower());
            // 若为A0 beacon 发射功率不能高于LEVEL2
        } else if (isA0Beacon()) {
            if (transmitPower.compareTo(TransmitPower.LEVEL2) > 0) {
                return false;
            }
            // 若为B0 beacon 发射功率不能高于LEVEL7
        } else if (isB0Beacon()) {
            if (transmitPower.compareTo(TransmitPower.LEVEL7) > 0) {
                return false;
            }
        }

        // 广播间隔
        AdvertisingInterval advertisingInterval = baseSettings.getAdvertisingInterval();
        // UNKNOWN interval and energy-saving mode take their values from this.baseSettings the
        // same way. The caller's object is modified in place.
        if (AdvertisingInterval.UNKNOWN == advertisingInterval) {
            // set默认的advertisingInterval
            baseSettings.setAdvertisingInterval(this.baseSettings.getAdvertisingInterval());
        }
        // 节能模式
        EnergySavingMode energySavingMode = baseSettings.getEnergySavingMode();
        if (EnergySavingMode.UNKNOWN == energySavingMode) {
            // set默认的energySavingMode
            baseSettings.setEnergySavingMode(this.baseSettings.getEnergySavingMode());
        }
        // 计算强度
        int measuredPower = baseSettings.getMeasuredPower();
        // Integer.MAX_VALUE is the not-set marker for measured power and takes the current value.
        // Any other value must fit a signed byte: for example, -59 passes while 128 and -129 fail.
        if (Integer.MAX_VALUE == measuredPower) {
            // set默认的measuredPower
            baseSettings.setMeasuredPower(this.baseSettings.getMeasuredPower());
            // 数值范围为-128到127
        } else if (measuredPower < -128 || measuredPower > 127) {
            return false;
        }
        // Stored only when every check passes. A rejected call leaves the previous pending
        // settings in place, but defaults already written into the argument stay there.
        this.writeBaseSettings = baseSettings;
        return true;
    }

    /**
     * 是否是A0Beacon  硬件判断类(非固件)
     *
     * @return true:是 false:否
     */
    private boolean isA0Beacon() {
        // Exact, case-sensitive string match, as in the other model checks; hardwareVersion must
        // be non-null.
        return hardwareVersion.equals("A0");
    }

    /**
     * 是否是B0Beacon 硬件判断类(非固件)
     *
     * @return true:是 false:否
     */
    private boolean isB0Beacon() {
        return hardwareVersion.equals("B0");
    }

    /**
     * 是否是C0Beacon 硬件判断类(非固件)
     *
     * @return true:是 false:否
     */
    private boolean isC0Beacon() {
        return hardwareVersion.equals("C0");
    }

    /**
     * 是否是C1Beacon 硬件判断类(非固件)
     *
     * @return true:是 false:否
     */
    private boolean isC1Beacon() {
        // connect() accepts C1 and C8 alike, but writeBaseSettings accepts only A0, B0 and C0.
        return hardwareVersion.equals("C1") || hardwareVersion.equals("C8");
    }

    /**
     * 判断Major Minor数值是否合法
     *
     * @param major major数值
     * @param minor minor数值
     * @return true:合法 false:非法
     */
    private boolean checkMajorMinorLegal(int major, int minor) {
        // Equivalent to 0 <= major <= 0xFFFF and 0 <= minor <= 0xFFFF. For example, (65535, 0)
        // passes, while (65536, 0) and (1, -1) fail.
        return major <= 0xFFFF ? (major >= 0) ? minor <= 0xFFFF ? minor >= 0 ? true : false : false : false : false;
    }

    /**
     * 检查UUID是否合法
     *
     * @param UUID UUID
     * @return true:合法 false:非法
     */
    private boolean checkUUIDLegal(String UUID) {
        boolean isLegal = false;

        // Requires exactly 36 characters with hyphens at indexes 8, 13, 18 and 23. A null argument
        // throws NullPointerException at length().
        if (UUID.length() != 36) {
            return false;
        }

        if (UUID.charAt(8) == '-'
                && UUID.charAt(13) == '-'
                && UUID.charAt(18) == '-'
                && UUID.charAt(23) == '-') {
            isLegal = true;
        } else {
            return false;
        }

        // After lower-casing, each character must be 0-9, a-f or a hyphen, so a 'G' anywhere
        // fails.
        UUID = UUID.toLowerCase();

        for (int i = 0; i < UUID.length(); i++) {
            if (UUID.charAt(i) >= 'a' && UUID.charAt(i) <= 'f'
                    || UUID.charAt(i) <= '9'
                    && UUID.charAt(i) >= '0'
                    || UUID.charAt(i) == '-') {
                isLegal = true;
            } else {
                return false;
            }
        }
        return isLegal;
    }

    /**
     * 检查Sensor的操作是否合法(主要对数据范围做校验)
     *
     * @param sensorSettings Sensor实例
     * @return true:合法 false:非法
     */
    private boolean checkSensoSettingsLegal(SensorSettings sensorSettings) {
        int tempInterval = sensorSettings.getTemperatureSamplingInterval();
        // -2 is the not-set marker and takes the current interval, and 0 is accepted as it stands.
        // Any other value must lie in 1000..65535, so 999 and 70000 fail while 1000 passes. The
        // light interval below follows the same rules.
        if (tempInterval == -2) {
            //set默认的tempInterval
            sensorSettings.setTemperatureSamplingInterval(this.sensorSettings.getTemperatureSamplingInterval());
        } else if (tempInterval != 0) {
            if (tempInterval < 1000 || tempInterval > 0xFFFF) {
                return false;
            }
        }
        int lightInterval = sensorSettings.getLightSamplingInterval();
        if (lightInterval == -2) {
            //set默认的lightInterval
            sensorSettings.setLightSamplingInterval(this.sensorSettings.getLightSamplingInterval());
        } else if (lightInterval != 0) {
            if (lightInterval < 1000 || lightInterval > 0xFFFF) {
                return false;
            }
        }
        // accelerometerSensitivity
        AccelerometerSensitivity accelerometerSensitivity = sensorSettings.getAccelerometerSensitivity();
        if (AccelerometerSensitivity.UNKNOWN == accelerometerSensitivity) {
            //set默认的accelerometerSensitivity
            sensorSettings.setAccelerometerSensitivity(this.sensorSettings.getAccelerometerSensitivity());
        }
        // As in checkBaseSettingsLegal, the caller's object, with defaults written into it,
        // becomes the pending value that the write acknowledgement commits.
        this.writeSensorSettings = sensorSettings;
        return true;
    }

    /**
     * 创建LED数据
     *
     * @param flashStatus :闪烁状态
     * @param flashPeriod :闪烁周期
     * @return
     */
    private byte[] createLEDBytes(byte flashStatus, byte flashPeriod) {
        // Three-byte command: a leading 0, then the status and period bytes exactly as given, with
        // no range check.
        byte[] flashLightWitCommand = new byte[3];
        flashLightWitCommand[0] = 0;
        flashLightWitCommand[1] = flashStatus;
        flashLightWitCommand[2] = flashPeriod;
        return flashLightWitCommand;
    }

    /**
     * 将BaseSetting的数据转换为字节数组
     *
     * @param baseSettings
     * @param baseSettingsData 写入的目标数组
     * @return
     */
    private void convertBaseSettingsToBytes(BaseSettings baseSettings, byte[] baseSettingsData) {
        // Settings are sent as enum ordinals, so reordering the constants of TransmitPower,
        // AdvertisingInterval or EnergySavingMode changes what gets written. writeBaseSettings
        // runs checkBaseSettingsLegal first, so UNKNOWN values have already been replaced here.
        baseSettingsData[0] = (byte) (baseSettings.getTransmitPower().ordinal());
        baseSettingsData[1] = (byte) (baseSettings.getAdvertisingInterval().ordinal());
        baseSettingsData[2] = (byte) (baseSettings.getEnergySavingMode().ordinal());
        // set measuredPower 未设置(Int类型最大值)时使用当前值
        if (baseSettings.getMeasuredPower() != Integer.MAX_VALUE) {
            // measuredPower数值充当byte
            baseSettingsData[3] = (byte) (baseSettings.getMeasuredPower() & 0xff);
        } else {
            // In both branches only the low byte is sent, in two's complement; for example, -59
            // becomes 0xC5, the reverse of the sign-extending read in onCharacteristicRead.
            baseSettingsData[3] = (byte) (this.baseSettings.getMeasuredPower() & 0xff);
        }
        // A0 Beacon 额外写入两个字节
        if (isA0Beacon()) {
            // The two extra A0 bytes are always 0 and 7, whatever the settings, so the array must
            // have 6 entries for A0 and at least 4 for the other models, as writeBaseSettings
            // allocates.
            baseSettingsData[4] = 0;
            baseSettingsData[5] = 7;
        }
    }

    /**
     * 将MajorMinor数据转换为字节数组
     *
     * @param major      major数值
     * @param minor      minor数值
     * @param majorMinor 写入的目标数组
     */
    private void convertMajorMinorToBytes(int major, int minor, byte[] majorMinor) {
        //major
        majorMinor[0] = (byte) ((major >> 8) & 0xff);
        // Big-endian, high byte first; for example, major 258 and minor 10 give 0x01, 0x02, 0x00,
        // 0x0A. Callers check the range with checkMajorMinorLegal first.
        majorMinor[1] = (byte) ((major & 0xff));
        //minor
        majorMinor[2] = (byte) ((minor >> 8) & 0xff);
        majorMinor[3] = (byte) ((minor & 0xff));
    }

    /**
     * 将UUID字符串转换成字节数组
     *
     * @param uuid
     * @param uuidData 写入的目标数组
     * @return
     */
    private boolean convertUUIDToBytes(String uuid, byte[] uuidData) {
        // Hyphens are stripped and the hex text converted. A null from HexString2Bytes returns
        // false; otherwise the returned bytes are copied, so a 36-character UUID leaves 32 hex
        // digits that fill all 16 bytes.
        uuid = uuid.replace("-", "");
        byte[] bytes = MidarelUtils.HexString2Bytes(uuid);
        if (bytes != null) {
            System.arraycopy(bytes, 0, uuidData, 0, bytes.length);
            return true;
        }
        return false;
    }

    /**
     * 将Sensor的数据转换为字节数组
     *
     * @param sensorSettings
     * @param sensorSettingsData 写入的目标数组
     * @return
     */
    private void convertSensoSettingsToBytes(SensorSettings sensorSettings, byte[] sensorSettingsData) {
        // -2 selects the current interval. Each interval is written little-endian; for example,
        // 1000 gives 0xE8, 0x03, the layout that the connect-time read parses.
        if (sensorSettings.getTemperatureSamplingInterval() != -2) {
            sensorSettingsData[0] = (byte) (sensorSettings.getTemperatureSamplingInterval() & 0xff);
            sensorSettingsData[1] = (byte) (sensorSettings.getTemperatureSamplingInterval() >> 8 & 0xff);
        } else {// 设置默认值
            sensorSettingsData[0] = (byte) (this.sensorSettings.getTemperatureSamplingInterval() & 0xff);
            sensorSettingsData[1] = (byte) (this.sensorSettings.getTemperatureSamplingInterval() >> 8 & 0xff);
        }

        if (sensorSettings.getLightSamplingInterval() != -2) {
            sensorSettingsData[2] = (byte) (sensorSettings.getLightSamplingInterval() & 0xff);
            sensorSettingsData[3] = (byte) (sensorSettings.getLightSamplingInterval() >> 8 & 0xff);
        } else {
            sensorSettingsData[2] = (byte) (this.sensorSettings.getLightSamplingInterval() & 0xff);
            sensorSettingsData[3] = (byte) (this.sensorSettings.getLightSamplingInterval() >> 8 & 0xff);
        }

        // The sensitivity value goes into byte 4 with only its low 8 bits kept, and byte 5 stays
        // 0. checkSensoSettingsLegal has already replaced an UNKNOWN sensitivity.
        sensorSettingsData[4] = ((byte) AccelerometerSensitivity.getAccelerometerSensitivityValue(sensorSettings.getAccelerometerSensitivity()));
        sensorSettingsData[5] = 0;
    }

    /**
     * 转换安全广播间隔数据字节
     *
     * @param secureBroadcastInterval 安全广播间隔实例
     * @param secureIntervalData      写入的目标数组
     * @return
     */
    private void convertSecureBroadcastIntervalToBytes(SecureBroadcastInterval secureBroadcastInterval, byte[] secureIntervalData) {
        // Little-endian 32-bit, the reverse of the secure-broadcast read; for example, 60 gives
        // 0x3C, 0x00, 0x00, 0x00. Only the first four entries are touched, so the rest of the
        // buffer keeps its zeros.
        int interval = MidarelUtils.getSecureBroadcastIntervalInt(secureBroadcastInterval);
        secureIntervalData[0] = (byte) ((interval) & 0xff);
        secureIntervalData[1] = (byte) ((interval >> 8) & 0xff);
        secureIntervalData[2] = (byte) ((interval >> 16) & 0xff);
        secureIntervalData[3] = (byte) ((interval >> 24) & 0xff);
    }

    /**
     * 开关AliBeacon功能
     *
     * @param isAliBeaconEnabled boolean
     */
    private void enableAliBeacon(boolean isAliBeaconEnabled) {
        // Shared by enableAliBeacon() and disableAliBeacon(), which set the field first so
        // onCharacteristicWrite can choose the callback. Firmware that fails isAbove3_1 gets
        // NOT_SUPPORT. A password-enabled beacon without haveWritePassword gets
        // WRITE_NOT_PERMITTED, and a request the helper refuses gets FAILURE at once.
        if (VersionUtils.isAbove3_1(beacon)) {
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] bytes = new byte[1];
                    if (isAliBeaconEnabled) {
                        bytes[0] = 0x01;
                    } else {
                        bytes[0] = 0x00;
                    }
                    if (!bluetoothLEHelper.enableAliBeacon(bytes)) {
                        if (isAliBeaconEnabled) {
                            callback.onEnableAliBeacon(beacon, FAILURE);
                        } else {
                            callback.onDisableAliBeacon(beacon, FAILURE);
                        }
                    }
                } else {
                    if (isAliBeaconEnabled) {
                        callback.onEnableAliBeacon(beacon, WRITE_NOT_PERMITTED);
                    } else {
                        callback.onDisableAliBeacon(beacon, WRITE_NOT_PERMITTED);
                    }
                }
            } else {
                // Same single-byte write as the permitted branch; a beacon without a password
                // needs no permission step.
                byte[] bytes = new byte[1];
                if (isAliBeaconEnabled) {
                    bytes[0] = 0x01;
                } else {
                    bytes[0] = 0x00;
                }
                if (!bluetoothLEHelper.enableAliBeacon(bytes)) {
                    if (isAliBeaconEnabled) {
                        callback.onEnableAliBeacon(beacon, FAILURE);
                    } else {
                        callback.onDisableAliBeacon(beacon, FAILURE);
                    }
                }
            }
        } else {
            if (isAliBeaconEnabled) {
                callback.onEnableAliBeacon(beacon, NOT_SUPPORT);
            } else {
                callback.onDisableAliBeacon(beacon, NOT_SUPPORT);
            }
        }
    }

    /**
     * 开关后台增强功能
     *
     * @param isBackgroundEnhancementEnabled boolean
     */
    private void enableBackgroundEnhancement(boolean isBackgroundEnhancementEnabled) {
        // Same structure and status codes as enableAliBeacon(boolean), aimed at the
        // background-enhancement characteristic, whose acknowledgement reads
        // isBackgroundEnhancementEnabled.
        if (VersionUtils.isAbove3_1(beacon)) {
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] bytes = new byte[1];
                    if (isBackgroundEnhancementEnabled) {
                        bytes[0] = 0x01;
                    } else {
                        bytes[0] = 0x00;
                    }
                    if (!bluetoothLEHelper.enableBackgroundEnhancement(bytes)) {
                        if (isBackgroundEnhancementEnabled) {
                            callback.onEnableBackgroundEnhancement(beacon, FAILURE);
                        } else {
                            callback.onDisableBackgroundEnhancement(beacon, FAILURE);
                        }
                    }
                } else {
                    if (isBackgroundEnhancementEnabled) {
                        callback.onEnableBackgroundEnhancement(beacon, WRITE_NOT_PERMITTED);
                    } else {
                        callback.onDisableBackgroundEnhancement(beacon, WRITE_NOT_PERMITTED);
                    }
                }
            } else {
                byte[] bytes = new byte[1];
                if (isBackgroundEnhancementEnabled) {
                    bytes[0] = 0x01;
                } else {
                    bytes[0] = 0x00;
                }
                if (!bluetoothLEHelper.enableBackgroundEnhancement(bytes)) {
                    if (isBackgroundEnhancementEnabled) {
                        callback.onEnableBackgroundEnhancement(beacon, FAILURE);
                    } else {
                        callback.onDisableBackgroundEnhancement(beacon, FAILURE);
                    }
                }
            }
        } else {
            if (isBackgroundEnhancementEnabled) {
                callback.onEnableBackgroundEnhancement(beacon, NOT_SUPPORT);
            } else {
                callback.onDisableBackgroundEnhancement(beacon, NOT_SUPPORT);
            }
        }
    }

    /**
     * 连接指定的Beacon设备 默认超时时间为20秒
     * 仅支持A0、B0、C0、C1/C8硬件
     */
    public void connect() {
        // Only these model strings go on; any other reports ERROR_BEACON_MODEL without touching
        // Bluetooth. A false from initialize() or connect() reports FAILURE once and starts no
        // timeout.
        if (isA0Beacon() || isB0Beacon() || isC0Beacon() || isC1Beacon()) {
            if (bluetoothLEHelper.initialize()) {
                if (bluetoothLEHelper.connect(beacon.getMacAddress(), bluetoothGattCallback)) {
                } else {
                    callback.onConnectedState(beacon, 0, FAILURE);
                    if (Logger.DEBUG) Log.d(TAG, "connect---callback connect failure:bleHelper connect failure");
                    // Reported once; no timeout is started for an attempt that never began.
                    return;
                }
                // The 20-second limit counts from the moment the request was issued, and the first
                // onConnectionStateChange cancels it.
                handler.postDelayed(timeOutRunnable, CONNECT_TIME_OUT); // 开启连接超时runnable
                if (Logger.DEBUG) Log.d(TAG, "connect timeout---start time out runnable");
            } else {
                callback.onConnectedState(beacon, 0, FAILURE);
                if (Logger.DEBUG) Log.d(TAG, "connect---callback connect failure:bleHelper init failure");
            }
            // 不支持的硬件型号
        } else {
            callback.onConnectedState(beacon, 0, ERROR_BEACON_MODEL);
        }
    }

    /**
     * (底层方法,暂时不开放该接口给开发者)
     *
     * @param timeoutMillis 连接超时时间
     */
    private void connect(long timeoutMillis) {
        // Same steps as connect(), with a timeout chosen by the caller and no model check.
        if (bluetoothLEHelper.initialize()) {
            if (bluetoothLEHelper.connect(beacon.getMacAddress(), bluetoothGattCallback)) {
            } else {
                callback.onConnectedState(beacon, 0, FAILURE);
                if (Logger.DEBUG) Log.d(TAG, "connect timeout---callback connect failure:bleHelper connect failure");
                return;
            }
            handler.postDelayed(timeOutRunnable, timeoutMillis); // 开启连接超时runnable
            if (Logger.DEBUG) Log.d(TAG, "connect timeout---start time out runnable");
        } else {
            callback.onConnectedState(beacon, 0, FAILURE);
            if (Logger.DEBUG) Log.d(TAG, "connect timeout---callback connect failure:bleHelper init failure");
        }
    }

    /**
     * 手动断开连接操作 结果通过onConnectedState返回
     */
    public void disconnect() {
        // The SUCCESS callback fires before isConnected is cleared, so isConnected() still returns
        // true inside that callback.
        if (close()) {
            callback.onConnectedState(beacon, 1, SUCCESS);
            isConnected = false;
        } else {
            callback.onConnectedState(beacon, 1, FAILURE);
        }
    }

    /**
     * 关闭当前BluetoothGatt实例 使其释放停止当前SDK操作Beacon (底层方法 非开发者调用)
     *
     * @return true:操作成功 false:操作失败
     */
    private boolean close() {
        return bluetoothLEHelper.close();
    }

    /**
     * 重置为出厂设置 反应在onResetToFactorySettings
     */
    public void resetToFactorySettings() {
        // Uses the gating shared by the write methods below. A password-enabled beacon needs
        // haveWritePassword or gets WRITE_NOT_PERMITTED, and a refused request gets FAILURE at
        // once. An issued request is answered in onCharacteristicWrite, which also disconnects on
        // success.
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                if (!bluetoothLEHelper.resetToFactorySettings()) {
                    callback.onResetToFactorySettings(beacon, FAILURE);
                }
            } else {
                callback.onResetToFactorySettings(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            if (!bluetoothLEHelper.resetToFactorySettings()) {
                callback.onResetToFactorySettings(beacon, FAILURE);
            }
        }
    }

    /**
     * 获取BaseSettings实例
     *
     * @return BaseSettings 实例
     */
    protected BaseSettings getBaseSettings() {
        // Returns the live object, not a copy. The connect-time read fills it in, and a successful
        // base-settings write replaces it.
        return baseSettings;
    }

    /**
     * 获取SensorSettings实例
     *
     * @return SensorSettings实例
     */
    protected SensorSettings getSensorSettings() {
        return sensorSettings;
    }

    /**
     * 判断是否已经连接 当连接后 才会有返回数据
     *
     * @return true:已经连接  false:未连接
     */
    public boolean isConnected() {
        // True only from the last subscription step in onDescriptorWrite until a disconnect or a
        // failed state change clears it.
        return isConnected;
    }

    /**
     * 写入用户设置的密码
     *
     * @param password 密码字符串 当为null返回失败
     */
    public void writePassword(String password) {
        // Both branches hash the password's UTF-8 bytes with MidarelUtils.HMacSHA512, keyed by
        // PASSWORD_KEY, and send 16 bytes. A password-enabled beacon also needs haveWritePassword
        // first. A null password gives SETTING_DATA_INVALID.
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                if (password != null) {
                    byte[] writePassword = new byte[16];
                    byte[] keyBytes = null;
                    try {
                        keyBytes = password.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this branch is not expected
                        // to run; if it does, it reports SETTING_DATA_INVALID.
                        e.printStackTrace();
                        callback.onWritePassword(beacon, SETTING_DATA_INVALID);
                        return;
                    }
                    byte[] hmac = MidarelUtils.HMacSHA512(keyBytes, PASSWORD_KEY);
                    // 取HMAC结果的前16字节作为写入的密码
                    System.arraycopy(hmac, 0, writePassword, 0, 16);

                    if (!bluetoothLEHelper.updateWritePassword(writePassword)) {
                        callback.onWritePassword(beacon, FAILURE);
                    }
                    // Cleared so that the acknowledgement is routed to onWritePassword rather than
                    // onDisablePassword.
                    isDisabledPassword = false;
                } else {
                    callback.onWritePassword(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWritePassword(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            if (password != null) {
                byte[] writePassword = new byte[16];
                byte[] keyBytes = null;
                try {
                    keyBytes = password.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.onWritePassword(beacon, SETTING_DATA_INVALID);
                    return;
                }
                byte[] hmac = MidarelUtils.HMacSHA512(keyBytes, PASSWORD_KEY);
                // 取HMAC结果的前16字节作为写入的密码
                System.arraycopy(hmac, 0, writePassword, 0, 16);
                if (!bluetoothLEHelper.updateWritePassword(writePassword)) {
                    callback.onWritePassword(beacon, FAILURE);
                }
                isDisabledPassword = false;
            } else {
                callback.onWritePassword(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入用户设置的密码
     *
     * @param password 密码字节数组 当为null返回失败
     */
    public void writePassword(byte[] password) {
        // Same flow as the String overload, but the given bytes are hashed directly, so the caller
        // chooses the encoding; null gives SETTING_DATA_INVALID.
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                if (password != null) {

                    byte[] writePassword = new byte[16];

                    byte[] hmac = MidarelUtils.HMacSHA512(password, PASSWORD_KEY);
                    // 取HMAC结果的前16字节作为写入的密码
                    System.arraycopy(hmac, 0, writePassword, 0, 16);

                    if (!bluetoothLEHelper.updateWritePassword(writePassword)) {
                        callback.onWritePassword(beacon, FAILURE);
                    }
                    isDisabledPassword = false;
                } else {
                    callback.onWritePassword(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWritePassword(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            if (password != null) {

                byte[] writePassword = new byte[16];

                byte[] hmac = MidarelUtils.HMacSHA512(password, PASSWORD_KEY);
                // 取HMAC结果的前16字节作为写入的密码
                System.arraycopy(hmac, 0, writePassword, 0, 16);

                if (!bluetoothLEHelper.updateWritePassword(writePassword)) {
                    callback.onWritePassword(beacon, FAILURE);
                }
                isDisabledPassword = false;
            } else {
                callback.onWritePassword(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 禁用密码校验功能 (写入16字节的0)
     */
    public void disablePassword() {
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                // Set before the write so the acknowledgement goes to onDisablePassword. It is
                // reset when the helper refuses the request, so a later writePassword is not
                // routed there.
                isDisabledPassword = true;
                byte[] password = new byte[16];
                if (!bluetoothLEHelper.updateWritePassword(password)) {
                    isDisabledPassword = false;
                    callback.onDisablePassword(beacon, FAILURE);
                }
            } else {
                callback.onDisablePassword(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            isDisabledPassword = true;
            byte[] password = new byte[16];
            if (!bluetoothLEHelper.updateWritePassword(password)) {
                isDisabledPassword = false;
                callback.onDisablePassword(beacon, FAILURE);
            }
        }
    }

    /**
     * 重置加速度计计数 结果反应在callback的onResetAcceleratorCount方法中
     */
    public void resetAccelerometerCount() {
        // The acknowledgement arrives as a write on SENSO_ACCELERATOR_UUID, the same
        // characteristic whose notifications drive onUpdateAccelerometerCount.
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                if (!bluetoothLEHelper.resetAccelerometerCount()) {
                    callback.onResetAcceleratorCount(beacon, FAILURE);
                }
            } else {
                callback.onResetAcceleratorCount(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            if (!bluetoothLEHelper.resetAccelerometerCount()) {
                callback.onResetAcceleratorCount(beacon, FAILURE);
            }
        }
    }

    /**
     * 强制更新传感器数据
     * 反馈数据在callback中的onReloadSensorData方法中
     */
    public void reloadSensorData() {
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                // Acknowledged through the SENSO_FORCE_UPDATE branch of onCharacteristicWrite.
                if (!bluetoothLEHelper.reloadMidarelData()) {
                    callback.onReloadSensorData(beacon, FAILURE);
                }
            } else {
                callback.onReloadSensorData(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            if (!bluetoothLEHelper.reloadMidarelData()) {
                callback.onReloadSensorData(beacon, FAILURE);
            }
        }
    }

    /**
     * 用密码请求写权限
     *
     * @param password 密码字符串
     */
    public void requireWritePermission(String password) {
        // Needs no prior permission and runs even when the beacon has no password. The text is
        // hashed exactly as writePassword hashes it, so the same text gives the same 16 bytes. A
        // null password throws NullPointerException at getBytes instead of reporting a code.
        byte[] writePassword = new byte[16];
        byte[] keyBytes = null;
        try {
            keyBytes = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.onRequireWritePermission(beacon, FAILURE);
            return;
        }
        byte[] hmac = MidarelUtils.HMacSHA512(keyBytes, PASSWORD_KEY);
        System.arraycopy(hmac, 0, writePassword, 0, 16);
        // The answer arrives in onCharacteristicWrite: success sets haveWritePassword, and
        // GATT_WRITE_NOT_PERMITTED becomes AUTHORIZATION_FAILED.
        if (!bluetoothLEHelper.requireWritePermission(writePassword)) {
            callback.onRequireWritePermission(beacon, FAILURE);
        }
    }

    /**
     * 用密码请求写权限
     *
     * @param password 密码字节数组
     */
    public void requireWritePermission(byte[] password) {
        // Byte overload of the same request. Passing the UTF-8 bytes of a string gives the same 16
        // bytes as the String overload.
        byte[] writePassword = new byte[16];
        byte[] hmac = MidarelUtils.HMacSHA512(password, PASSWORD_KEY);
        System.arraycopy(hmac, 0, writePassword, 0, 16);
        if (!bluetoothLEHelper.requireWritePermission(writePassword)) {
            callback.onRequireWritePermission(beacon, FAILURE);
        }
    }

    /**
     * 使Beacon指示灯闪烁
     *
     * @param flashStatus 闪烁状态
     * @param flashPeriod 闪烁周期
     */
    public void flashLightWitCommand(byte flashStatus, byte flashPeriod) {
        // Firmware that fails isAbove3_1 gets NOT_SUPPORT before any permission check; otherwise
        // the bytes from createLEDBytes are sent unchanged.
        if (VersionUtils.isAbove3_1(beacon)) {
            // 此次校验为是否获得写权限 true:写权限获得 false：写权限未获得 反应在onFlashLightWitCommand中
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] ledData = createLEDBytes(flashStatus, flashPeriod);
                    if (!bluetoothLEHelper.onFlashLightWitCommand(ledData)) {
                        callback.onFlashLightWitCommand(beacon, FAILURE);
                    }
                } else {
                    callback.onFlashLightWitCommand(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] ledData = createLEDBytes(flashStatus, flashPeriod);
                if (!bluetoothLEHelper.onFlashLightWitCommand(ledData)) {
                    callback.onFlashLightWitCommand(beacon, FAILURE);
                }
            }
            // 固件低于3.1不支持此功能
        } else {
            callback.onFlashLightWitCommand(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 写入BaseSetting
     *
     * @param baseSettings BaseSettings实例
     */
    public void writeBaseSettings(BaseSettings baseSettings) {
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                byte[] baseSettingsData;
                // The buffer size follows the model: 6 bytes for A0, which carries two fixed
                // trailing bytes, and 4 for B0 and C0. C1/C8 and any other model get
                // ERROR_BEACON_MODEL, even though connect() accepts C1/C8.
                if (isA0Beacon()) {
                    baseSettingsData = new byte[6];
                } else if (isB0Beacon() || isC0Beacon()) {
                    baseSettingsData = new byte[4];
                } else {
                    // 其他硬件不支持写入BaseSetting
                    callback.onWriteBaseSetting(beacon, ERROR_BEACON_MODEL);
                    return;
                }
                // 以此数据验证BaseSetting是否可写入
                if (checkBaseSettingsLegal(baseSettings)) {
                    // Validation must run first, because it replaces UNKNOWN fields and records
                    // writeBaseSettings, which the acknowledgement then commits.
                    convertBaseSettingsToBytes(baseSettings, baseSettingsData); // 再填入新的数据
                    if (!bluetoothLEHelper.writeBaseSettings(baseSettingsData)) {
                        callback.onWriteBaseSetting(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteBaseSetting(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteBaseSetting(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            // Same steps for a beacon without a password; no permission is needed.
            byte[] baseSettingsData;
            if (isA0Beacon()) {
                baseSettingsData = new byte[6];
            } else if (isB0Beacon() || isC0Beacon()) {
                baseSettingsData = new byte[4];
            } else {
                // 其他硬件不支持写入BaseSetting
                callback.onWriteBaseSetting(beacon, ERROR_BEACON_MODEL);
                return;
            }
            // 以此数据验证BaseSetting是否可写入
            if (checkBaseSettingsLegal(baseSettings)) {
                convertBaseSettingsToBytes(baseSettings, baseSettingsData); // 再填入新的数据
                if (!bluetoothLEHelper.writeBaseSettings(baseSettingsData)) {
                    callback.onWriteBaseSetting(beacon, FAILURE);
                }
            } else {
                callback.onWriteBaseSetting(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入SensorSettings配置
     *
     * @param sensorSettings 传感器实例
     */
    public void writeSensorSettings(SensorSettings sensorSettings) {
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                // Six bytes: two little-endian intervals and the sensitivity pair. Validation
                // fills in -2 and UNKNOWN fields and records writeSensorSettings before
                // conversion.
                byte[] data = new byte[6];
                // 以此数据验证SensorSetting是否可写入

                if (checkSensoSettingsLegal(sensorSettings)) {
                    convertSensoSettingsToBytes(sensorSettings, data); // 再填入新的数据
                    if (!bluetoothLEHelper.writeSensoSettings(data)) {
                        callback.onWirteSensorSetting(beacon, FAILURE);
                    }
                } else {
                    callback.onWirteSensorSetting(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWirteSensorSetting(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            byte[] data = new byte[6];
            // 以此数据验证SensorSetting是否可写入

            if (checkSensoSettingsLegal(sensorSettings)) {
                convertSensoSettingsToBytes(sensorSettings, data); // 再填入新的数据
                if (!bluetoothLEHelper.writeSensoSettings(data)) {
                    callback.onWirteSensorSetting(beacon, FAILURE);
                }
            } else {
                callback.onWirteSensorSetting(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入Beacon的UUID
     *
     * @param UUID UUID字符串(如:"B9407F30-F5F8-466E-AFF9-25556B57FE6D")
     */
    public void writeProximityUUID(String UUID) {
        // Cached before any check so the acknowledgement can copy it into beacon.proximityUUID.
        // What is stored is the caller's text with its own case and hyphens, while the bytes sent
        // are parsed from it.
        this.uuid = UUID;
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                byte[] data = new byte[16];


                // A malformed string and a failed hex conversion both report SETTING_DATA_INVALID;
                // only a request the helper refuses reports FAILURE.
                if (checkUUIDLegal(UUID)) {
                    if (convertUUIDToBytes(UUID, data)) {
                        if (!bluetoothLEHelper.writeProximityUUID(data)) {
                            callback.onWriteProximityUUID(beacon, FAILURE);
                        }
                    } else {
                        callback.onWriteProximityUUID(beacon, SETTING_DATA_INVALID);
                    }
                } else {
                    callback.onWriteProximityUUID(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteProximityUUID(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            byte[] data = new byte[16];


            if (checkUUIDLegal(UUID)) {
                if (convertUUIDToBytes(UUID, data)) {
                    if (!bluetoothLEHelper.writeProximityUUID(data)) {
                        callback.onWriteProximityUUID(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteProximityUUID(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteProximityUUID(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入Beacon 的Major和Minor
     *
     * @param major beacon的major数据
     * @param minor beacon的minor数据
     */
    public void writeMajorMinor(int major, int minor) {
        // Cached before the range and permission checks; only a successful acknowledgement copies
        // them into beacon.
        this.major = major;
        this.minor = minor;
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                byte[] data = new byte[4];
                if (checkMajorMinorLegal(major, minor)) {
                    convertMajorMinorToBytes(major, minor, data);
                    if (!bluetoothLEHelper.writeMajorMinor(data)) {
                        callback.onWriteMajorMinor(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteMajorMinor(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteMajorMinor(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            byte[] data = new byte[4];
            if (checkMajorMinorLegal(major, minor)) {
                convertMajorMinorToBytes(major, minor, data);
                if (!bluetoothLEHelper.writeMajorMinor(data)) {
                    callback.onWriteMajorMinor(beacon, FAILURE);
                }
            } else {
                callback.onWriteMajorMinor(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入第二Beacon 的Major和Minor
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)}
     *
     * @param secondMajor beacon的major数据
     * @param secondMinor beacon的minor数据
     */
    public void writeSecondMajorMinor(int secondMajor, int secondMinor) {
        // Same flow as writeMajorMinor, aimed at the second-broadcast characteristic;
        // onCharacteristicWrite keeps the two apart by characteristic UUID.
        this.secondMajor = secondMajor;
        this.secondMinor = secondMinor;
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                byte[] data = new byte[4];
                if (checkMajorMinorLegal(secondMajor, secondMinor)) {
                    convertMajorMinorToBytes(secondMajor, secondMinor, data);
                    if (!bluetoothLEHelper.writeSecondMajorMinor(data)) {
                        callback.onWriteSecondMajorMinor(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteSecondMajorMinor(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteSecondMajorMinor(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            byte[] data = new byte[4];
            if (checkMajorMinorLegal(secondMajor, secondMinor)) {
                convertMajorMinorToBytes(secondMajor, secondMinor, data);
                if (!bluetoothLEHelper.writeSecondMajorMinor(data)) {
                    callback.onWriteSecondMajorMinor(beacon, FAILURE);
                }
            } else {
                callback.onWriteSecondMajorMinor(beacon, SETTING_DATA_INVALID);
            }
        }
    }

    /**
     * 写入第二Beacon 的UUID
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)} 主广播UUID写入{@link MidarelBeaconConnection#writeProximityUUID(String)}
     *
     * @param UUID UUID字符串(如:"B9407F30-F5F8-466E-AFF9-25556B57FE6D")
     */
    public void writeSecondProximityUUID(String UUID) {
        // Same flow as writeProximityUUID, committed to beacon.secondProximityUUID on success.
        this.secondUuid = UUID;
        if (beacon.isPasswordEnabled) {
            if (haveWritePassword) {
                byte[] data = new byte[16];
                if (checkUUIDLegal(UUID)) {
                    if (convertUUIDToBytes(UUID, data)) {
                        if (!bluetoothLEHelper.writeSecondProximityUUID(data)) {
                            callback.onWriteSecondProximityUUID(beacon, FAILURE);
                        }
                    } else {
                        callback.onWriteSecondProximityUUID(beacon, SETTING_DATA_INVALID);
                    }
                } else {
                    callback.onWriteSecondProximityUUID(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteSecondProximityUUID(beacon, WRITE_NOT_PERMITTED);
            }
        } else {
            byte[] data = new byte[16];
            if (checkUUIDLegal(UUID)) {
                if (convertUUIDToBytes(UUID, data)) {
                    if (!bluetoothLEHelper.writeSecondProximityUUID(data)) {
                        callback.onWriteSecondProximityUUID(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteSecondProximityUUID(beacon, SETTING_DATA_INVALID);
                }
            } else {
                callback.onWriteSecondProximityUUID(beacon, SETTING_DATA_INVALID);
            }
        }
    }


    /**
     * 关闭主iBeacon广播
     */
    public void disableIBeacon() {
        // The version check comes first. isIBeaconEnabled is then set before the permission check,
        // so even a call rejected with WRITE_NOT_PERMITTED changes which callback a later
        // acknowledgement reaches.
        if (VersionUtils.isAbove3_0(beacon)) {
            isIBeaconEnabled = false;
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] data = new byte[1];
                    data[0] = 0x00;
                    if (!bluetoothLEHelper.enableIBeacon(data)) {
                        callback.onDisableIBeacon(beacon, FAILURE);
                    }
                } else {
                    callback.onDisableIBeacon(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] data = new byte[1];
                data[0] = 0x00;
                if (!bluetoothLEHelper.enableIBeacon(data)) {
                    callback.onDisableIBeacon(beacon, FAILURE);
                }
            }
        } else {
            callback.onDisableIBeacon(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 关闭副iBeacon广播
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)}
     */
    public void disableSecondIBeacon() {
        // Writes the single byte 0x00 to the second-broadcast switch. The BASE_SECOND_ENABLE
        // branch of onCharacteristicWrite reports the result through onDisableSecondIBeacon, based
        // on isSecondIBeaconEnabled.
        if (VersionUtils.isAbove3_0(beacon)) {
            isSecondIBeaconEnabled = false;
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] data = new byte[1];
                    data[0] = 0x00;
                    if (!bluetoothLEHelper.enableSecondIBeacon(data)) {
                        callback.onDisableSecondIBeacon(beacon, FAILURE);
                    }
                } else {
                    callback.onDisableSecondIBeacon(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] data = new byte[1];
                data[0] = 0x00;
                if (!bluetoothLEHelper.enableSecondIBeacon(data)) {
                    callback.onDisableSecondIBeacon(beacon, FAILURE);
                }
            }
        } else {
            callback.onDisableSecondIBeacon(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 开启主iBeacon广播
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)}
     */
    public void enableIBeacon() {
        // Mirror of disableIBeacon that writes 0x01 and reports through onEnableIBeacon.
        if (VersionUtils.isAbove3_0(beacon)) {
            isIBeaconEnabled = true;
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] data = new byte[1];
                    data[0] = 0x01;
                    if (!bluetoothLEHelper.enableIBeacon(data)) {
                        callback.onEnableIBeacon(beacon, FAILURE);
                    }
                } else {
                    callback.onEnableIBeacon(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] data = new byte[1];
                data[0] = 0x01;
                if (!bluetoothLEHelper.enableIBeacon(data)) {
                    callback.onEnableIBeacon(beacon, FAILURE);
                }
            }
        } else {
            callback.onEnableIBeacon(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 开启副iBeacon广播
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)}
     */
    public void enableSecondIBeacon() {
        if (VersionUtils.isAbove3_0(beacon)) {
            isSecondIBeaconEnabled = true;
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    byte[] data = new byte[1];
                    data[0] = 0x01;
                    if (!bluetoothLEHelper.enableSecondIBeacon(data)) {
                        callback.onEnableSecondIBeacon(beacon, FAILURE);
                    }
                } else {
                    callback.onEnableSecondIBeacon(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] data = new byte[1];
                data[0] = 0x01;
                if (!bluetoothLEHelper.enableSecondIBeacon(data)) {
                    callback.onEnableSecondIBeacon(beacon, FAILURE);
                }
            }
        } else {
            callback.onEnableSecondIBeacon(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 开启ALIBeacon
     */
    public void enableAliBeacon() {
        // The field must be set before the shared method runs, because onCharacteristicWrite reads
        // it to choose between onEnableAliBeacon and onDisableAliBeacon.
        isAliBeaconEnabled = true;
        enableAliBeacon(isAliBeaconEnabled);
    }

    /**
     * 关闭AliBeacon
     */
    public void disableAliBeacon() {
        isAliBeaconEnabled = false;
        enableAliBeacon(isAliBeaconEnabled);
    }

    /**
     * 开启后台增强功能
     */
    public void enableBackgroundEnhancement() {
        // Same ordering as enableAliBeacon: the field set here chooses the callback for the later
        // acknowledgement.
        isBackgroundEnhancementEnabled = true;
        enableBackgroundEnhancement(isBackgroundEnhancementEnabled);
    }

    /**
     * 关闭后台增强功能
     */
    public void disableBackgroundEnhancement() {
        isBackgroundEnhancementEnabled = false;
        enableBackgroundEnhancement(isBackgroundEnhancementEnabled);
    }

    /**
     * 写入安全广播周期密钥
     *
     * @param broadcastKey 长度为40的16进制字符串 或长度为90的加密字符串
     */
    public void writeBroadcastKey(String broadcastKey) {
        // Accepts a 40-character hex key directly or a 90-character wrapped form, and both end as
        // 20 bytes. Anything else, including null, gives SETTING_DATA_INVALID. Firmware that fails
        // isAbove3_0 gets NOT_SUPPORT, and a password-enabled beacon without permission gets
        // WRITE_NOT_PERMITTED.
        if (VersionUtils.isAbove3_0(beacon)) {
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    if (broadcastKey != null && (broadcastKey.length() == 40 || (broadcastKey.length() == 90))) {
                        int length = broadcastKey.length();
                        if (length == 90) {
                            // The first two characters are dropped before decryption with
                            // BROADCAST_KEY_SECRET; a null result is reported as
                            // SETTING_DATA_INVALID.
                            String bbroadcastKey = broadcastKey.substring(2, length);
                            broadcastKey = MidarelUtils.decrypt_AES_256(bbroadcastKey, BROADCAST_KEY_SECRET);
                            if (broadcastKey == null) {
                                callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                                return;
                            }
                            length = broadcastKey.length();
                            // 密钥后部为16进制的过期时间(秒)
                            String sTime = broadcastKey.substring(40, length);
                            // Characters after the first 40 are read as hex seconds and compared
                            // with the current time in milliseconds. For example, a tail of
                            // 00000E10 is 3600 seconds (3,600,000 ms), already past, so the key is
                            // rejected. Otherwise only the first 40 characters are kept.
                            long timeSeconds = Long.valueOf(Integer.parseInt(sTime, 16));
                            if (System.currentTimeMillis() > timeSeconds * 1000) {
                                callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                                return;
                            } else {
                                broadcastKey = broadcastKey.substring(0, 40);
                            }
                        }
                        // A key of exactly forty '0' characters sets isKeyZero, which
                        // onCharacteristicWrite turns into isSecretEnabled false on success; any
                        // other key clears the flag.
                        Pattern pattern = Pattern.compile("[0]{40}");
                        Matcher matcher = pattern.matcher(broadcastKey);
                        if (matcher.matches()) {
                            isKeyZero = true;
                        } else {
                            isKeyZero = false;
                        }
                        byte[] broadcastKeyBytes = MidarelUtils.HexString2Bytes(broadcastKey);
                        // Only a non-null result of exactly 20 bytes is sent; anything else gives
                        // SETTING_DATA_INVALID.
                        if (broadcastKeyBytes != null && broadcastKeyBytes.length == 20) {
                            if (!bluetoothLEHelper.writeBroadcastKey(broadcastKeyBytes)) {
                                callback.onWriteBroadcastKey(beacon, FAILURE);
                            }
                        } else {
                            callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                        }
                    } else {
                        callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                    }
                } else {
                    callback.onWriteBroadcastKey(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                // Same parsing and checks for a beacon without a password.
                if (broadcastKey != null && (broadcastKey.length() == 40 || (broadcastKey.length() == 90))) {
                    int length = broadcastKey.length();
                    if (length == 90) {
                        String bbroadcastKey = broadcastKey.substring(2, length);
                        broadcastKey = MidarelUtils.decrypt_AES_256(bbroadcastKey, BROADCAST_KEY_SECRET);
                        if (broadcastKey == null) {
                            callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                            return;
                        }
                        length = broadcastKey.length();
                        // 密钥后部为16进制的过期时间(秒)
                        String sTime = broadcastKey.substring(40, length);
                        long timeSeconds = Long.valueOf(Integer.parseInt(sTime, 16));
                        if (System.currentTimeMillis() > timeSeconds * 1000) {
                            callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                            return;
                        } else {
                            broadcastKey = broadcastKey.substring(0, 40);
                        }
                    }
                    Pattern pattern = Pattern.compile("[0]{40}");
                    Matcher matcher = pattern.matcher(broadcastKey);
                    if (matcher.matches()) {
                        isKeyZero = true;
                    } else {
                        isKeyZero = false;
                    }
                    byte[] broadcastKeyBytes = MidarelUtils.HexString2Bytes(broadcastKey);
                    if (broadcastKeyBytes != null && broadcastKeyBytes.length == 20) {
                        if (!bluetoothLEHelper.writeBroadcastKey(broadcastKeyBytes)) {
                            callback.onWriteBroadcastKey(beacon, FAILURE);
                        }
                    } else {
                        callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                    }
                } else {
                    callback.onWriteBroadcastKey(beacon, SETTING_DATA_INVALID);
                }
            }
        } else {
            callback.onWriteBroadcastKey(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 写入安全广播间隔
     * 写入前需获得写权限 {@link MidarelBeaconConnection#requireWritePermission(String)}
     *
     * @param secureBroadcastInterval 安全广播间隔枚举类
     */
    public void writeSecureBroadcastInterval(SecureBroadcastInterval secureBroadcastInterval) {
        // Firmware that fails isAbove2_3 gets NOT_SUPPORT. DISABLED is refused unless the model is
        // exactly "B0" and the firmware exactly "2.3". UNKNOWN is refused later, after the
        // permission check, and both refusals give SETTING_DATA_INVALID.
        if (VersionUtils.isAbove2_3(beacon)) {
            // 仅B0硬件的2.3固件允许关闭安全广播
            if (secureBroadcastInterval == SecureBroadcastInterval.DISABLED && (!beacon.getHardwareModelName().equals("B0") || !beacon.getFirmwareVersion().equals("2.3"))) {
                callback.onWriteSecureBroadcastInterval(beacon, SETTING_DATA_INVALID);
                return;
            }
            // Cached after the DISABLED check but before the permission and UNKNOWN checks, then
            // copied into beacon on a successful acknowledgement.
            this.secureBroadcastInterval = secureBroadcastInterval;
            if (beacon.isPasswordEnabled) {
                if (haveWritePassword) {
                    // The interval fills the first four bytes little-endian, and the other sixteen
                    // are sent as zeros.
                    byte[] data = new byte[20];
                    if (secureBroadcastInterval != SecureBroadcastInterval.UNKNOWN) {
                        convertSecureBroadcastIntervalToBytes(secureBroadcastInterval, data);
                        if (!bluetoothLEHelper.writeSecureBroadcastInterval(data)) {
                            callback.onWriteSecureBroadcastInterval(beacon, FAILURE);
                        }
                    } else {
                        callback.onWriteSecureBroadcastInterval(beacon, SETTING_DATA_INVALID);
                    }
                } else {
                    callback.onWriteSecureBroadcastInterval(beacon, WRITE_NOT_PERMITTED);
                }
            } else {
                byte[] data = new byte[20];
                if (secureBroadcastInterval != SecureBroadcastInterval.UNKNOWN) {
                    convertSecureBroadcastIntervalToBytes(secureBroadcastInterval, data);
                    if (!bluetoothLEHelper.writeSecureBroadcastInterval(data)) {
                        callback.onWriteSecureBroadcastInterval(beacon, FAILURE);
                    }
                } else {
                    callback.onWriteSecureBroadcastInterval(beacon, SETTING_DATA_INVALID);
                }
            }
        } else {
            callback.onWriteSecureBroadcastInterval(beacon, NOT_SUPPORT);
        }
    }

    /**
     * 读取第二组iBeacon信息
     */
    final void readSecondIBeaconData() {
        // 依次读取副广播UUID、开关状态和MajorMinor 结果在onCharacteristicRead方法中返回
        bluetoothLEHelper.readCharacteristic(BluetoothLEHelper.GattInfo.BASE_SECOND_UUID);
        // The three reads are requested back to back without waiting for each answer. Each answer
        // is handled in onCharacteristicRead, whose second-broadcast branches also request the
        // next read in their own chain.
        bluetoothLEHelper.readCharacteristic(BluetoothLEHelper.GattInfo.BASE_SECOND_ENABLE_UUID);
        bluetoothLEHelper.readCharacteristic(BluetoothLEHelper.GattInfo.BASE_SECOND_MAJOR_MINOR_UUID);
    }
}
