/*
 * Drives a Bluetooth LE connection to one beacon. connect() checks the beacon, arms a 10-second
 * timeout and opens GATT. The GATT callback then chains service discovery, notification setup on
 * the sensor and read characteristics, an optional password write, and a configuration read whose
 * reply fills the Beacon and reports onConnectedSuccess. A failure at any step reports an error
 * code through BeaconConnectionCallback and calls disconnect(), which cancels the timeout, closes
 * the helper and reports onDisconnected. Once connected, each write method stores a WriteCallback
 * under a command type and sends through BluetoothLEHelper4; replies on the read characteristic
 * are routed back to that callback by type, and sensor notifications update the shared Beacon and
 * go to the optional SensorListener.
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

import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beacon.kit.connection.BluetoothLEHelper4;
import com.midarel.beacon.kit.connection.CmdReadConfigurationResponse;
import com.midarel.beacon.kit.connection.CmdResponse;
import com.midarel.beacon.kit.connection.CmdResponse01;
import com.midarel.beacon.kit.connection.CmdUpdateSensorResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one Beacon. The configuration read and every sensor update change that
 * Beacon object in place, so callers see the new values through the same reference they passed in.
 */
public class MidarelBeaconConnectionV4 {

    static final String TAG = MidarelBeaconConnectionV4.class.getSimpleName();

    /**
     * 10,000 ms. Only a successful configuration read or disconnect() removes the timeout, so the
     * whole chain from GATT connect to configuration reply must finish within this time.
     */
    private static final long CONNECT_TIME_OUT = 1000 * 10;
    BeaconConnectionCallback beaconConnectionCallback;
    Handler handler;
    /**
     * Set by connect() when a password is given. At the READ_CHAR step it chooses between writing
     * the password first and reading the configuration directly.
     */
    boolean isConnectingWithPassword;
    /** Set once onConnectedSuccess has been reported, cleared by disconnect(). */
    boolean isConnected;

    /**
     * Holds the GATT link and does the command transport. Commands go out through its methods,
     * replies are fed in by receivePacket, and once receivePacket reports completion the reply is
     * read back with getResponse.
     */
    BluetoothLEHelper4 bluetoothLEHelper4;
    /**
     * Maps a command type to the callback awaiting its reply: 1 configuration, 2 password, 3 light
     * flash, 4 factory reset, 5 sensor reload, 6 accelerometer reset, 7 broadcast key. There is
     * one slot per type, so a second request of the same type before the first reply replaces the
     * earlier callback.
     */
    Map<Integer, WriteCallback> writeCallbackHashMap;
    private Context context;
    /**
     * Sent by requireWritePermission once notifications on the read characteristic are enabled.
     */
    String password;
    /**
     * Tracks which notification setup is in flight: UNKNOWN until services are found, SENSOR_CHAR
     * while the sensor characteristic is being set up, and READ_CHAR after the read
     * characteristic. onDescriptorWrite uses it to pick the next step.
     */
    ListenType listenType = ListenType.UNKNOWN;
    /**
     * When null, completed sensor notifications are left unparsed and no sensor fields change.
     */
    SensorListener sensorListener;
    /**
     * Target of the configuration and sensor updates. The same object is handed back in
     * onConnectedSuccess and in every SensorListener call.
     */
    Beacon beacon;
    /**
     * Runs only if neither a successful configuration read nor disconnect() has removed it within
     * CONNECT_TIME_OUT. It reports 33280 and then tears the link down.
     */
    Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            beaconConnectionCallback.onConnectedFailure(33280);
            disconnect();
        }
    };
    /**
     * Receives the GATT events for the connection and advances the connect chain. Each handler
     * below either starts the next step or reports a failure and disconnects.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        /**
         * 获取SDK 4兼容数据成功后的具体逻辑
         */
        private void processReadCharSuccess(boolean isResponseSuccess) {
            // isResponseSuccess is true when receivePacket returned 2 and false when it returned
            // 3; in the false case even a well-formed reply ends in a failure report. Type 0 is
            // the configuration read that completes connect(), and any other type answers a write
            // request.
            CmdResponse cmdResponse = bluetoothLEHelper4.getResponse();
            if (cmdResponse == null) { // 如果接收到的数据为空， 报错
                Logger.error(TAG, "System Error: Parse CmdReadCharResponse Error: cmdResponse is null");
                beaconConnectionCallback.onConnectedFailure(33024);
                disconnect();
            } else if (cmdResponse instanceof CmdResponse01) { // 如果接收到的数据是01 version
                CmdResponse01 cmdResponse01 = (CmdResponse01) cmdResponse;
                int type = cmdResponse01.getType();
                switch (type) {
                    case 0: {  // if read configuration command
                        // A reply with a non-zero result code stays a plain CmdResponse01.
                        final CmdReadConfigurationResponse cmdReadConfigurationResponse = cmdResponse01 instanceof CmdReadConfigurationResponse ? (CmdReadConfigurationResponse) cmdResponse01 : null;
                        // Both the subclass and a zero result code are required; otherwise
                        // connect() ends with 33024.
                        if (cmdReadConfigurationResponse == null || !(cmdReadConfigurationResponse instanceof CmdReadConfigurationResponse) || cmdReadConfigurationResponse.getResultCode() != 0) { // 尝试从回复的字节流重新生成cmdReadConfigurationResponse 失败，报错
                            Logger.error(TAG, "System Error: Parse CmdReadCharResponse Error: cmdReadConfigurationResponse result code is" + cmdResponse01.getResultCode());
                            beaconConnectionCallback.onConnectedFailure(33024);
                            disconnect();
                        } else { // 尝试从回复的字节流重新生成cmdReadConfigurationResponse 成功
                            if (isResponseSuccess) { // beacon response with a success code

                                int resultCode = cmdReadConfigurationResponse.getResultCode();
                                if (resultCode == 0) {
                                    // The Beacon is filled before the timeout is cancelled and
                                    // success is reported, so the callback sees populated fields.
                                    // Setting isConnected makes a later link drop skip the failure
                                    // report.
                                    assignValue2Beacon(beacon, cmdReadConfigurationResponse);
                                    handler.removeCallbacks(connectTimeoutRunnable);
                                    isConnected = true;
                                    beaconConnectionCallback.onConnectedSuccess(beacon);
                                } else {
                                    beaconConnectionCallback.onConnectedFailure(resultCode);
                                    disconnect();
                                }
                            } else { // BLE library response with a failure code
                                beaconConnectionCallback.onConnectedFailure(33024);
                                disconnect();
                            }
                        }
                        break;
                    }
                    default: { //如果上面的步骤都不匹配，进入default分支
                        if (cmdResponse01 == null) { // 尝试从回复的字节流重新生成CmdResponse01 失败，报错
                            Logger.error(TAG, "System Error: Parse CmdResponse01 Error");
                        } else { //尝试从回复的字节流重新生成CmdResponse01 成功
                            // The reply type is the key under which the matching write method
                            // stored its callback, so this lookup relies on that method having run
                            // first. A non-zero code from the beacon is passed on unchanged.
                            int resultCode = cmdResponse01.getResultCode();
                            if (isResponseSuccess) { // beacon response with a success code
                                if (resultCode == 0) { // 操作成功，发出onWriteSuccess（）
                                    writeCallbackHashMap.get(type).onWriteSuccess();
                                } else { //操作失败，发出onWriteFailure ， 带上错误代码
                                    writeCallbackHashMap.get(type).onWriteFailure(resultCode);
                                }
                            } else { // BLE library response with a failure code
                                // The helper marked the reply as failed, but it is still the
                                // beacon's own result code that reaches onWriteFailure.
                                writeCallbackHashMap.get(type).onWriteFailure(resultCode);
                            }
                        }
                        break;
                    }
                }
            } else {
                // Replies of any other version are only logged. A pending connect then waits for
                // the timeout, and a pending write gets no callback.
                Logger.error(TAG, "System Error: Parse CmdReadCharResponse Error: Invalid CmdResponse Version");
            }

        }

        /**
         * 处理传感器特征值收到的数据
         */
        private void processSensorChar() {
            // Parses like the read path but uses only CmdUpdateSensorResponse replies. Anything
            // else is logged and dropped, and the connection stays up.
            CmdResponse cmdResponse = bluetoothLEHelper4.getResponse();
            if (cmdResponse == null) {
                Logger.error(TAG, "System Error: Parse CmdSensorCharResponse Error: cmdResponse is null");
            } else if (cmdResponse instanceof CmdResponse01) {
                CmdResponse01 cmdResponse01 = (CmdResponse01) cmdResponse;
                CmdUpdateSensorResponse cmdUpdateSensorResponse = cmdResponse01 instanceof CmdUpdateSensorResponse ? (CmdUpdateSensorResponse) cmdResponse01 : null;
                if (cmdResponse01 == null || !(cmdUpdateSensorResponse instanceof CmdUpdateSensorResponse)) {
                    Logger.error(TAG, "System Error: Parse CmdUpdateSensorResponse Error");
                } else { //如果接收到的数据是01 version
                    callbackSensorListener(cmdUpdateSensorResponse);
                }
            } else {
                Logger.error(TAG, "System Error: Parse CmdReadCharResponse Error: Invalid CmdResponse Version");
            }
        }

        private void callbackSensorListener(CmdUpdateSensorResponse cmdUpdateSensorResponse) {
            // A non-zero result code or an unknown sensor type leaves the Beacon unchanged and
            // calls no listener method.
            if (cmdUpdateSensorResponse.getResultCode() == 0) { // if the content is consistent
                byte[] sensorValue = cmdUpdateSensorResponse.getSensorValue();
                switch (cmdUpdateSensorResponse.getSensorType()) { //获取到传感器类型
                    // The second byte carries a 4-bit exponent in its high nibble. Its low nibble,
                    // together with the low nibble of the first byte, forms the 8-bit mantissa
                    // that calculateLux combines.
                    case 0: { //光线传感器
                        //获取前，后两个字节的数值
                        int mantissaByte = sensorValue[0] & 0xFF;
                        int exponentByte = sensorValue[1] & 0xFF;
                        //如果后一个字节的值是255，光线数据为空
                        if ((exponentByte) == 0xFF) {
                            // An exponent byte of 0xFF means no reading. light becomes null, and
                            // the listener is still called with that null.
                            beacon.light = null;
                        } else {
                            beacon.light = calculateLux(exponentByte, mantissaByte);
                        }
                        sensorListener.onUpdateLightData(beacon, beacon.light);
                        break;
                    }
                    case 1: { //温度传感器
                        // Reads one unsigned byte offset by 10: 35 gives 25 and 0 gives -10. 0xFF
                        // means no reading and is reported as null.
                        int temperature = (sensorValue[0] & 0xFF);
                        if (temperature == 0xFF) {
                            beacon.temperature = null;
                        } else {
                            beacon.temperature = (temperature - 10);
                        }
                        sensorListener.onUpdateTemperatureData(beacon, beacon.temperature);
                        break;
                    }
                    case 2: { //位移传感器
                        // The unsigned first byte is handed to Beacon.MovingState.getMovingState
                        // for mapping.
                        beacon.movingState = Beacon.MovingState.getMovingState((sensorValue[0] & 0xFF));
                        sensorListener.onUpdateMovingState(beacon, beacon.movingState);
                        break;
                    }
                    // The count spans three bytes, least significant first. For example, 0x10,
                    // 0x27, 0x00 gives 16 + 39 × 256 = 10000, and the largest possible count is
                    // 16777215.
                    case 3: { //加速剂传感器
                        //加速器传感器的值是一个int数值，由三位byte组成
                        beacon.accelerometerCount = ((sensorValue[0] & 0xFF) + ((sensorValue[1] & 0xFF) << 8) + ((sensorValue[2] & 0xFF) << 16));
                        sensorListener.onUpdateAccelerometerCount(beacon, beacon.accelerometerCount);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        /**
         * Retrieve parameters from {@link CmdReadConfigurationResponse} and assign them to beacon
         *
         * @param beacon
         * @param cmdReadConfigurationResponse
         */
        private void assignValue2Beacon(Beacon beacon, CmdReadConfigurationResponse cmdReadConfigurationResponse) {
            // Copies field by field. Power, interval, measured power and energy-saving mode land
            // on the Beacon's own fields and in a fresh BaseSettings; the sampling values go into
            // a fresh SensorSettings. Both new objects replace whatever the Beacon held before.
            beacon.transmitPower = cmdReadConfigurationResponse.getTransmitPower();
            beacon.advertisingInterval = cmdReadConfigurationResponse.getAdvertisingInterval();
            beacon.measuredPower = cmdReadConfigurationResponse.getMeasuredPower();
            beacon.energySavingMode = cmdReadConfigurationResponse.getEnergySavingMode();

            beacon.isShakingEnabled = cmdReadConfigurationResponse.isShakingEnabled();
            beacon.isIBeaconEnabled = cmdReadConfigurationResponse.isIBeaconEnabled();
            beacon.proximityUUID = cmdReadConfigurationResponse.getProximityUUID();
            beacon.major = cmdReadConfigurationResponse.getMajor();
            beacon.minor = cmdReadConfigurationResponse.getMinor();
            beacon.secureBroadcastInterval = cmdReadConfigurationResponse.getSecureBroadcastInterval();
            beacon.isBackgroundEnhancementEnabled = cmdReadConfigurationResponse.isBackgroundEnhancementEnabled();
            SensorSettings sensorSettings = new SensorSettings();
            sensorSettings.setTemperatureSamplingInterval(cmdReadConfigurationResponse.getTemperatureSamplingInterval());
            sensorSettings.setLightSamplingInterval(cmdReadConfigurationResponse.getLightSamplingInterval());
            sensorSettings.setAccelerometerSensitivity(cmdReadConfigurationResponse.getAccelerometerSensitivity());
            beacon.sensorSettings = sensorSettings;
            beacon.isEddystoneUIDEnabled = cmdReadConfigurationResponse.isEddystoneUIDEnabled();
            beacon.isEddystoneURLEnabled = cmdReadConfigurationResponse.isEddystoneURLEnabled();
            beacon.isEddystoneTLMEnabled = cmdReadConfigurationResponse.isEddystoneTLMEnabled();
            beacon.eddystoneUID = cmdReadConfigurationResponse.getEddystoneNID() + cmdReadConfigurationResponse.getEddystoneBID();
            beacon.eddystoneURL = cmdReadConfigurationResponse.getEddystoneURL();
            beacon.eddystoneTLMInterval = cmdReadConfigurationResponse.getEddystoneTLMInterval();

            beacon.eddystoneTLMInterval = cmdReadConfigurationResponse.getEddystoneTLMInterval();
            beacon.eddystoneTLMInterval = cmdReadConfigurationResponse.getEddystoneTLMInterval();
            beacon.isEddystoneEIDEnable = cmdReadConfigurationResponse.isEddystoneEIDEnabled();
            beacon.isAliBeaconEnabled = cmdReadConfigurationResponse.isAliBeaconEnabled();

            BaseSettings baseSettings = new BaseSettings();
            baseSettings.setTransmitPower(cmdReadConfigurationResponse.getTransmitPower());
            baseSettings.setAdvertisingInterval(cmdReadConfigurationResponse.getAdvertisingInterval());
            baseSettings.setEnergySavingMode(cmdReadConfigurationResponse.getEnergySavingMode());
            baseSettings.setMeasuredPower(cmdReadConfigurationResponse.getMeasuredPower());
            beacon.baseSettings = baseSettings;
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Only results 2 and 3 are acted on. Result 2 routes the reply by characteristic to
            // the sensor or read parser, result 3 marks a read-characteristic reply as failed, and
            // any other result is ignored here.
            int receiveResult = bluetoothLEHelper4.receivePacket(characteristic);
            if (receiveResult == 2) { // 获取SDK 4兼容数据完成
                if (characteristic.getUuid().equals(BluetoothLEHelper4.GattInfo.MIDAREL_SENSOR_CHAR_UUID)) { //SDK 4 兼容传感器信息获取成功
                    // Without a listener, the completed sensor reply is never taken from the
                    // helper.
                    if (sensorListener != null) {
                        processSensorChar();
                    }
                } else if (characteristic.getUuid().equals(BluetoothLEHelper4.GattInfo.MIDAREL_READ_CHAR_UUID)) { //SDK 4 兼容参数信息获取成功
                    processReadCharSuccess(true);
                }
            } else if (receiveResult == 3) {
                // A result of 3 on the sensor characteristic is ignored.
                if (characteristic.getUuid().equals(BluetoothLEHelper4.GattInfo.MIDAREL_READ_CHAR_UUID)) {
                    processReadCharSuccess(false);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // No action here, because replies arrive as notifications through
            // onCharacteristicChanged.
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //认证密码
            if (characteristic.getUuid().equals(BluetoothLEHelper4.GattInfo.MIDAREL_AUTHORIZATION_CHAR_UUID)) {

                // The password write has finished. Success moves on to the configuration read, a
                // refusal reports 34048 and any other status reports 1536, and every failure
                // disconnects.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    int result = bluetoothLEHelper4.readConfiguration(beacon);
                    if (result != 0) {
                        beaconConnectionCallback.onConnectedFailure(result);
                        disconnect();
                    }
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    beaconConnectionCallback.onConnectedFailure(34048);
                    disconnect();
                } else {
                    beaconConnectionCallback.onConnectedFailure(1536);
                    disconnect();
                }

            }
            if (characteristic.getUuid().equals(BluetoothLEHelper4.GattInfo.MIDAREL_WRITE_CHAR_UUID)) {
                Logger.debug(TAG, "onCharacteristicWrite success");
                // A successful write lets sendPacket continue the pending send.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    bluetoothLEHelper4.sendPacket(characteristic);
                } else {
                    Logger.debug(TAG, "onCharacteristicWrite failure" + status);
                    // On failure, the pending command's type decides who is told. Type 0, the
                    // configuration read, fails the connection; type 1, the configuration write,
                    // fails its WriteCallback; other types get no callback. The send state is
                    // reset in every case.
                    int cmdType = bluetoothLEHelper4.getSendCmdType();
                    switch (cmdType) {
                        case 0:
                            beaconConnectionCallback.onConnectedFailure(33024);
                            disconnect();
                            break;
                        case 1:
                            writeCallbackHashMap.get(cmdType).onWriteFailure(33024);
                            break;
                    }
                    bluetoothLEHelper4.resetSendPacket();
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only a successful connect starts service discovery.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else {
                    // 32768 is also reported when the helper fails to initialize or when the link
                    // drops before success.
                    beaconConnectionCallback.onConnectedFailure(32768);
                    disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop before onConnectedSuccess is a failed connect; either way the gatt is
                // closed and onDisconnected follows.
                if (!isConnected) beaconConnectionCallback.onConnectedFailure(32768);
                disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Only successful writes to the notification-config descriptor advance the chain. A
            // failed write does nothing, which leaves the connect timeout to end the attempt.
            if (descriptor.getUuid().equals(BluetoothLEHelper4.GattInfo.CLIENT_CHARACTERISTIC_CONFIG) && status == BluetoothGatt.GATT_SUCCESS) {
                switch (listenType) {
                    case SENSOR_CHAR:
                        // With sensor notifications set up, the read characteristic comes next.
                        // Each setup starts only after the previous descriptor write reports
                        // success, so the two never overlap.
                        bluetoothLEHelper4.listenReadChar();
                        listenType = ListenType.READ_CHAR;
                        break;
                    case READ_CHAR:
                        // Both characteristics now notify. With a password, the authorization
                        // write goes first and onCharacteristicWrite continues to the
                        // configuration read; without one, the configuration is read right away.
                        if (isConnectingWithPassword) {
                            int result = bluetoothLEHelper4.requireWritePermission(password);
                            if (result != 0) {
                                beaconConnectionCallback.onConnectedFailure(result);
                                disconnect();
                            }
                        } else {
                            int result = bluetoothLEHelper4.readConfiguration(beacon);
                            if (result != 0) {
                                beaconConnectionCallback.onConnectedFailure(result);
                                disconnect();
                            }
                        }
                        break;
                    default:
                        // Reached only while listenType is still UNKNOWN, meaning
                        // onServicesDiscovered started no notification setup.
                        beaconConnectionCallback.onConnectedFailure(33024);
                        disconnect();
                        break;
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS: {
                    List<BluetoothGattService> services = gatt.getServices();

                    // checkGattServices must accept the discovered services before notification
                    // setup starts. Recording SENSOR_CHAR tells onDescriptorWrite which setup is
                    // completing.
                    if (bluetoothLEHelper4.checkGattServices(services)) {
                        bluetoothLEHelper4.listenSensorChar();
                        listenType = ListenType.SENSOR_CHAR;
                    } else {
                        beaconConnectionCallback.onConnectedFailure(33024);
                        disconnect();
                    }
                    break;
                }
                default: {
                    // Any discovery status other than success fails the connection with 33024.
                    beaconConnectionCallback.onConnectedFailure(33024);
                    disconnect();
                    break;
                }
            }
        }
    };

    public MidarelBeaconConnectionV4(Context context, Beacon beacon) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the thread that constructs this object.
        // That thread must have a Looper, and the connect timeout runs on it.
        handler = new Handler();
        this.beacon = beacon;
        bluetoothLEHelper4 = new BluetoothLEHelper4(context);
        writeCallbackHashMap = new HashMap<>();
    }

    /**
     * Computes 0.045 × 2^(exponentByte / 16) × ((exponentByte % 16) × 16 + mantissaByte % 16)
     * using integer division. For exponentByte 0x23 (35) and mantissaByte 0x05: 2^2 = 4, 3 × 16 +
     * 5 = 53, and 0.045 × 4 × 53 = 9.54. The result is passed through Double.toString into
     * BigDecimal and rounded half-up to three decimals.
     */
    final double calculateLux(int exponentByte, int mantissaByte) {
        final double lux = 0.045 * Math.pow(2, exponentByte / 16) * (((exponentByte % 16) * 16) + (mantissaByte % 16));
        return new BigDecimal(Double.toString(lux)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 隐藏beacon的广播Key
     *
     * @param callback
     */
    private void disableBroadcastKey(WriteCallback callback) {
        // Passes null as the key through writeBroadcastKey, so it registers under slot 7.
        writeBroadcastKey(null, callback);
    }

    /**
     * 隐藏beacon的密码
     *
     * @param callback
     */
    private void disablePassword(WriteCallback callback) {
        // Passes null through writePassword, so it registers under slot 2.
        writePassword(null, callback);
    }

    private void writeBroadcastKey(String broadcastKey, WriteCallback callback) {
        // The callback is stored before sending so that the reply can find it. A non-zero helper
        // result is reported at once; otherwise the outcome arrives later through
        // processReadCharSuccess or onCharacteristicWrite.
        writeCallbackHashMap.put(7, callback);
        int result = bluetoothLEHelper4.writeBroadcastKey(broadcastKey);
        if (result != 0) {
            callback.onWriteFailure(result);
        }

    }

    /**
     * 写入beacon的新密码
     *
     * @param password
     * @param callback
     */
    private void writePassword(String password, WriteCallback callback) {
        // Uses slot 2 with the same store-then-send pattern as the other write methods.
        writeCallbackHashMap.put(2, callback);
        int result = bluetoothLEHelper4.setPassword(password);
        if (result != 0) {
            callback.onWriteFailure(result);
        }
    }

    /**
     * 连接beacon，密码问空，即为免输入密码
     *
     * @param password
     * @param beaconConnectionCallback
     * @throws Exception
     */
    public void connect(String password, BeaconConnectionCallback beaconConnectionCallback) throws Exception {

        // These checks throw rather than report through the callback, and they run before any
        // state changes.
        if (context == null) {
            throw new Exception("Context is null");
        }
        if (beacon == null) {
            throw new Exception("Beacon is null");
        }
        if (beaconConnectionCallback == null) {
            throw new Exception("BeaconConnectionCallback is null");
        }

        /**
         * 如果是只支持eddystone的设备，回调对应错误码，并断开连接
         */
        if (beacon.isEddystoneOnly()) {
            // Early refusals report through the parameter callback. disconnect() here still closes
            // the helper, but onDisconnected reaches only a callback stored by an earlier
            // connect().
            beaconConnectionCallback.onConnectedFailure(34304);
            disconnect();
            /**
             * 如果不支持sdk4，回调对应错误码，并断开连接
             */
        } else if (!VersionUtils.isAbove4_0(beacon)) {
            beaconConnectionCallback.onConnectedFailure(33536);
            disconnect();
        } else {
            // A null password connects without one, and any non-null value selects the password
            // path.
            if (password != null) {
                isConnectingWithPassword = true;
                this.password = password;
            }

            /**
             * 如果打开了密码，而调用时未输入密码，则回调对应错误码，并断开连接
             */
            if (beacon.isPasswordEnabled && !isConnectingWithPassword) {
                // A beacon flagged as password-protected refuses a connect without a password with
                // 33792.
                beaconConnectionCallback.onConnectedFailure(33792);
                disconnect();
            } else {
                // Stored only at this point, so none of the refusals above reach the field.
                this.beaconConnectionCallback = beaconConnectionCallback;

                // Returns before the timeout is armed, so nothing fires later for this attempt.
                if (!bluetoothLEHelper4.initialize()) {
                    beaconConnectionCallback.onConnectedFailure(32768);
                    disconnect();
                    return;
                }

                // The timeout is armed before the connect call so it also covers a link that never
                // answers. If connect returns false, disconnect() removes it again.
                handler.postDelayed(connectTimeoutRunnable, CONNECT_TIME_OUT);
                if (!bluetoothLEHelper4.connect(beacon.getMacAddress(), bluetoothGattCallback)) {
                    beaconConnectionCallback.onConnectedFailure(1536);
                    disconnect();
                }
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The timeout is cancelled first so it cannot report a second failure after the teardown.
        handler.removeCallbacks(connectTimeoutRunnable);
        isConnected = false;
        bluetoothLEHelper4.close();
        // the callback is not yet assigned when connect() fails its early checks
        if (beaconConnectionCallback != null) {
            beaconConnectionCallback.onDisconnected();
        }
    }

    /**
     * 发送 控制 闪灯 的指令
     */
    public void flashLightWitCommand(byte command, int times, WriteCallback callback) {
        // Uses slot 3. command and times are passed to the helper unchanged.
        writeCallbackHashMap.put(3, callback);
        int result = bluetoothLEHelper4.flashLightWitCommand(command, times);
        if (result != 0) {
            callback.onWriteFailure(result);
        }
    }

    /**
     * 加速度传感器重新计数
     *
     * @param callback
     */
    public void resetAcceleratorCount(WriteCallback callback) {
        // Uses slot 6, and a non-zero helper result is reported immediately.
        writeCallbackHashMap.put(6, callback);
        int result = bluetoothLEHelper4.resetAcceleratorCount();
        if (result != 0) {
            callback.onWriteFailure(result);
        }
    }

    /**
     * 发送 控制 还原到出厂设置 的指令
     */
    public void resetToFactorySettings(WriteCallback callback) {
        // Uses slot 4, and a non-zero helper result is reported immediately.
        writeCallbackHashMap.put(4, callback);
        int result = bluetoothLEHelper4.resetToFactorySettings();
        if (result != 0) {
            callback.onWriteFailure(result);
        }
    }

    /**
     * 重新加载传感器数据
     *
     * @param callback
     */
    public void reloadSensorData(WriteCallback callback) {
        // Uses slot 5, and a non-zero helper result is reported immediately.
        writeCallbackHashMap.put(5, callback);
        int result = bluetoothLEHelper4.reloadSensorData();
        if (result != 0) {
            callback.onWriteFailure(result);
        }
    }

    /**
     * 设置传感器数据更新的监听
     *
     * @param sensorListener
     */
    public void setSensorListener(SensorListener sensorListener) {
        // May be set or replaced at any time. A completed sensor notification is parsed only while
        // a listener is set.
        this.sensorListener = sensorListener;
    }

    /**
     * 写入新的参数配置
     *
     * @param beaconConfiguration
     * @param writeCallback
     */
    public void writeBeaconConfiguration(BeaconConfiguration beaconConfiguration, WriteCallback writeCallback) {
        // Uses slot 1. This is also the only write type whose transport failure in
        // onCharacteristicWrite reaches its callback.
        writeCallbackHashMap.put(1, writeCallback);
        int result = bluetoothLEHelper4.writeBeaconConfiguration(beaconConfiguration);
        if (result != 0) {
            writeCallback.onWriteFailure(result);
        }
    }

    /**
     * Steps of the notification setup, read and advanced by onDescriptorWrite.
     */
    enum ListenType implements Serializable {
        SENSOR_CHAR, READ_CHAR, UNKNOWN
    }

    /**
     * A non-zero helper result calls onWriteFailure before the write method returns. Otherwise the
     * result arrives when the beacon's reply or a failed characteristic write comes in.
     */
    public interface WriteCallback {
        void onWriteSuccess();

        void onWriteFailure(int errorCode);
    }

    /**
     * Every onConnectedFailure reported after connect() stores this callback is followed by
     * onDisconnected, because each of those paths calls disconnect().
     */
    public interface BeaconConnectionCallback {
        void onDisconnected();

        void onConnectedSuccess(Beacon beacon);

        void onConnectedFailure(int errorCode);
    }

    /**
     * 传感器更新监听
     * Listener for updating beacon sensor's data
     */
    public interface SensorListener {
        /**
         * Each method is called after the matching Beacon field is updated. Light and temperature
         * arrive as null when the beacon reports no reading.
         */
        void onUpdateLightData(Beacon beacon, Double light);

        void onUpdateMovingState(Beacon beacon, Beacon.MovingState movingState);

        void onUpdateAccelerometerCount(Beacon beacon, int accelerometerCount);

        void onUpdateTemperatureData(Beacon beacon, Integer temperature);
    }
}
