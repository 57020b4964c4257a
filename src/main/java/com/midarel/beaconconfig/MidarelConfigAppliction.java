/*
 * Application subclass that initialises logging and battery saving at start, registers itself as
 * the beacon manager's listener, and wraps a single connection to the beacon chosen with
 * setTargetBeacon. Screens call connectBeacon and then the write methods, each of which goes
 * straight to midarelBeaconConnection; each result arrives in a connection callback that usually
 * replaces iBeacon with the reported beacon and is relayed to every MidarelSettingListener in the
 * activity-code map. Discovery events go through a separate list of MidarelBeaconListeners, locked
 * on the list itself. hasInput becomes true after a successful password check and false again
 * after a successful connect.
 */
package com.midarel.beaconconfig;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.midarel.beacon.kit.BaseSettings;
import com.midarel.beacon.kit.BatterySaveInBackground;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.SensorSettings;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.beaconconfig.log.LogUtil;
import com.midarel.beaconconfig.ui.HintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide hub. It holds the target beacon and its connection, fans connection callbacks out to
 * per-activity MidarelSettingListeners, and fans discovery callbacks out to
 * MidarelBeaconListeners.
 */
public class MidarelConfigAppliction extends Application implements MidarelBeaconConnection
        .BeaconConnectionCallback, MidarelBeaconManager.BeaconManagerListener {
    /**
     * 10 * 1000 = 10000, the value passed to connect on every connectBeacon call.
     */
    private static long CONNECT_TIME_OUT = 10 * 1000;
    public MidarelBeaconConnection midarelBeaconConnection;
    /**
     * The target beacon. Most connection callbacks overwrite it with the beacon they report, so
     * the getters return the most recently reported state.
     */
    private Beacon iBeacon;
    /**
     * One listener per activity code; registering under an existing code replaces the earlier
     * listener.
     */
    private Map<Integer, MidarelSettingListener> midarelSettingListenersMap;
    private MidarelBeaconManager mBeaconManager;
    /**
     * Holds only the dialog shown last; each show method replaces it.
     */
    public HintDialog hintDailog;
    /**
     * Set true by a successful password check and reset to false by a successful connect.
     */
    public boolean hasInput;

    /**
     * The list object also serves as the lock for all discovery fan-out and registration.
     */
    private ArrayList<MidarelBeaconListener> midarelBeaconListeners = new
            ArrayList<MidarelBeaconListener>();


    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is initialised before the rest of start-up runs.
        LogUtil.init();
        midarelSettingListenersMap = new HashMap<Integer, MidarelSettingListener>();
        // 电池使用优化
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {//当OS不低于18时
            new BatterySaveInBackground(this);// 传进去Application以便能够使用
        } else {
            // On older systems only a toast is shown; start-up continues without the
            // battery-saving helper.
            Toast.makeText(getApplicationContext(), R.string
                    .system_version_wrong, Toast.LENGTH_SHORT).show();

        }

        // Registers this application as the listener, so discovery events reach onNewBeacon,
        // onGoneBeacon and onUpdateBeacon below.
        mBeaconManager = MidarelBeaconManager.getInstance(this.getApplicationContext());
        mBeaconManager.setBeaconManagerListener(this);
    }

    public void startService() {
        if (mBeaconManager != null) {
            // Any exception from starting is printed and swallowed, so callers get no signal that
            // it failed.
            try {
                mBeaconManager.startService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopService() {
        if (mBeaconManager != null) {
            mBeaconManager.stopService();
        }
    }

    /**
     * The caller's listener handles the OK click, including dismissing the dialog.
     */
    public void showDisconnectedDialog(Context context, View.OnClickListener listener) {
        hintDailog = new HintDialog(context, false, false);
        hintDailog.setTitle(R.string.alert_title);
        hintDailog.setMsg(R.string.connect_interrupt);
        hintDailog.setOkBtnText(R.string.confirm);
        hintDailog.setOkBtnListener(listener);
        hintDailog.showDialog();
    }

    public void showSaveFailDialog(Context context) {
        hintDailog = new HintDialog(context, false, false);
        hintDailog.setTitle(R.string.alert_title);
        hintDailog.setMsg(R.string.save_fail);
        hintDailog.setOkBtnText(R.string.confirm);
        // The click dismisses whichever dialog hintDailog holds at click time.
        hintDailog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hintDailog.dismiss();
            }
        });
        hintDailog.showDialog();
    }

    /**
     * @param midarelDevice 设置当前操作设备
     */
    public void setTargetBeacon(Beacon midarelDevice) {
        // Only records the beacon; no connection is made until connectBeacon.
        iBeacon = midarelDevice;
    }

    public void connectBeacon() {
        try {
            // Uses the beacon from setTargetBeacon. Each call creates a new connection object and
            // replaces midarelBeaconConnection.
            midarelBeaconConnection = new MidarelBeaconConnection(getApplicationContext(), iBeacon,
                    this);
            midarelBeaconConnection.connect(CONNECT_TIME_OUT);
        } catch (MidarelBeaconConnection.MidarelException e) {
            e.printStackTrace();
            // A failed construction or connect is reported as a normal failure callback (newState
            // 0, FAILURE), so listeners handle it like any other failed connection.
            onConnectedState(iBeacon, 0, MidarelBeaconConnection.FAILURE);
        }
    }

    public void closeConnection() {
        // A no-op if connectBeacon has never run.
        if (midarelBeaconConnection != null)
            midarelBeaconConnection.disconnect();
    }

    public void removeMidarelSettingListener(int callingActivityCode) {
        // Unknown codes are ignored.
        if (midarelSettingListenersMap.containsKey(callingActivityCode)) {
            midarelSettingListenersMap.remove(callingActivityCode);
        }
    }

    public void setMidarelSettingListener(int callingActivityCode,
                                          MidarelSettingListener midarelSettingListener) {
        midarelSettingListenersMap.put(callingActivityCode, midarelSettingListener);
    }

    public MidarelBeaconConnection.SecureBroadcastInterval getSecureBroadcastInterval() {
        // The getters read iBeacon, so setTargetBeacon (or a callback) must have set it first.
        return iBeacon.getSecureBroadcastInterval();
    }

    public BaseSettings getBaseSettings() {
        return iBeacon.getBaseSettings();
    }

    public void setBaseSettings(BaseSettings baseSettings) {
        // midarelBeaconConnection is null until connectBeacon has run. Every write method below
        // has the same precondition.
        midarelBeaconConnection.writeBaseSettings(baseSettings);
    }

    public SensorSettings getSensorSettings() {
        return iBeacon.getSensorSettings();
    }

    public void setSensorSettings(SensorSettings sensorSettings) {
        midarelBeaconConnection.writeSensorSettings(sensorSettings);
    }

    public void resetToFactorySettings() {
        midarelBeaconConnection.resetToFactorySettings();
    }

    public void setMajorMinor(int major, int minor) {
        midarelBeaconConnection.writeMajorMinor(major, minor);
    }

    public void setProximityUUID(String uuid) {
        midarelBeaconConnection.writeProximityUUID(uuid);
    }

    public void checkPassword(String passwd) {
        // The outcome arrives later in onRequireWritePermission, which also sets hasInput.
        midarelBeaconConnection.requireWritePermission(passwd);
    }

    public void setNewPassword(String newPasswd) {
        midarelBeaconConnection.writePassword(newPasswd);
    }

    public void unablePasswd() {
        midarelBeaconConnection.disablePassword();
    }

    public void resetAccelerometerCount() {
        midarelBeaconConnection.resetAccelerometerCount();
    }

    public void resetToFactorySettings() {
        midarelBeaconConnection.resetToFactorySettings();
    }

    /**
     * The energy-saving switch is carried inside baseSettings; this method and the next both just
     * write the settings they are given.
     */
    public void enableSaveEnergyModel(BaseSettings baseSettings) {
        midarelBeaconConnection.writeBaseSettings(baseSettings);
    }

    public void unableSaveEnergyModel(BaseSettings baseSettings) {
        midarelBeaconConnection.writeBaseSettings(baseSettings);
    }

    /**
     * Keeps the reported beacon, resets hasInput on a successful connect, then forwards the same
     * three values to every setting listener.
     */
    @Override
    public void onConnectedState(Beacon iBeacon, int newState, int status) {
        this.iBeacon = iBeacon;
        // status 0: success, newState 1: connected
        if (status == 0 && newState == 1) {
            hasInput = false;
        }
        // Listeners are called in HashMap iteration order, not in registration order.
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onConnectedState(iBeacon, newState, status);
        }
    }

    @Override
    public void onResetAcceleratorCount(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onResetAcceleratorCount(iBeacon, status);
        }
    }

    @Override
    public void onDisablePassword(Beacon iBeacon, int status) {
        // Unlike most callbacks here, this one and the sensor, count, light, moving and
        // temperature updates leave iBeacon unchanged.
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onDisabledPassword(iBeacon, status);
        }
    }

    @Override
    public void onReloadSensorData(Beacon beacon, int errorCode) {
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            // Relayed under a different name: onReloadSensorData becomes onUpdateSensorData.
            entry.getValue().onUpdateSensorData(beacon, errorCode);
        }
    }

    @Override
    public void onRequireWritePermission(Beacon midarelDevice, int state) {
        // iBeacon is replaced whatever the state; only hasInput depends on success.
        iBeacon = midarelDevice;
        // state 0: success
        if (state == 0) {
            hasInput = true;
        }
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onCheckPassword(midarelDevice, state);
        }
    }

    @Override
    public void onResetToFactorySettings(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onResetToFactory(iBeacon, status);
        }
    }

    @Override
    public void onUpdateAccelerometerCount(Beacon iBeacon, int count) {
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            // The count travels in the second parameter, which the interface names status.
            entry.getValue().onAcceleratorCountUpdate(iBeacon, count);
        }
    }

    @Override
    public void onUpdateLightData(Beacon iBeacon, double light) {
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onBrightnessLuxDataUpdate(iBeacon, light);
        }
    }

    @Override
    public void onUpdateMovingState(Beacon iBeacon, int movingState) {
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onAcceleratorMovingUpdate(iBeacon, movingState);
        }
    }

    @Override
    public void onUpdateTemperatureData(Beacon iBeacon, int temperature) {
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onTemperatureDataUpdate(iBeacon, temperature);
        }
    }

    @Override
    public void onWirteSensorSetting(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onSetSensorSetting(iBeacon, status);
        }
    }

    @Override
    public void onWriteBaseSetting(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onSetBaseSetting(iBeacon, status);
        }
    }

    @Override
    public void onWriteMajoMinor(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onSetMajoMinor(iBeacon, status);
        }
    }

    @Override
    public void onWritePassword(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onSetNewPassword(iBeacon, status);
        }
    }

    @Override
    public void onWriteProximityUUID(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onSetProximityUUID(iBeacon, status);
        }

    }

    @Override
    public void onWriteSecureBroadcastInterval(Beacon iBeacon, int status) {
        this.iBeacon = iBeacon;
        for (Map.Entry<Integer, MidarelSettingListener> entry : midarelSettingListenersMap
                .entrySet()) {
            entry.getValue().onWriteSecureBroadcastRotation(iBeacon, status);
        }

    }

    /**
     * Beacon 丢失的回传
     *
     * @param beacon the iBeacon object
     */
    @Override
    public void onGoneBeacon(Beacon beacon) {
        if (midarelBeaconListeners != null) {
            // Locking the list keeps registration on other threads from changing it mid-loop;
            // listener calls run while the lock is held, on whichever thread the manager calls
            // from.
            synchronized (midarelBeaconListeners) {
                if (midarelBeaconListeners.size() != 0) {
                    for (MidarelBeaconListener midarelBeaconListener : midarelBeaconListeners) {
                        midarelBeaconListener.onGoneBeacon(beacon);
                    }
                }
            }
        }
    }

    /**
     * 发现新的Beacon回调
     *
     * @param beacon the iBeacon object
     */
    @Override
    public void onNewBeacon(Beacon beacon) {
        if (midarelBeaconListeners != null) {
            synchronized (midarelBeaconListeners) {
                if (midarelBeaconListeners.size() != 0) {
                    for (MidarelBeaconListener midarelBeaconListener : midarelBeaconListeners) {
                        midarelBeaconListener.onNewBeacon(beacon);
                    }
                }
            }
        }
    }

    /**
     * 更新Beacon列表
     *
     * @param list Beacon列表
     */
    @Override
    public void onUpdateBeacon(ArrayList<Beacon> list) {
        if (midarelBeaconListeners != null) {
            synchronized (midarelBeaconListeners) {
                if (midarelBeaconListeners.size() != 0) {
                    // Every listener receives the same list instance, so a change made by one is
                    // seen by the next.
                    for (MidarelBeaconListener midarelBeaconListener : midarelBeaconListeners) {
                        midarelBeaconListener.onUpdateBeacons(list);
                    }
                }
            }
        }
    }

    public void registerMidarelBeaconListener(MidarelBeaconListener midarelBeaconListener) {
        if (this.midarelBeaconListeners != null) {
            synchronized (this.midarelBeaconListeners) {
                // A listener already in the list is not added a second time.
                if (!this.midarelBeaconListeners.contains(midarelBeaconListener)) {
                    this.midarelBeaconListeners.add(midarelBeaconListener);
                }
            }
        }
    }

    public void unRegisterMidarelBeaconListener(MidarelBeaconListener midarelBeaconListener) {
        // A null argument is ignored.
        if (midarelBeaconListener != null) {
            synchronized (this.midarelBeaconListeners) {
                if (this.midarelBeaconListeners.contains(midarelBeaconListener)) {
                    this.midarelBeaconListeners.remove(midarelBeaconListener);
                }
            }
        }
    }


    /**
     * Per-screen callbacks, each filled by the connection callback of the matching kind above;
     * status values are passed through unchanged.
     */
    public interface MidarelSettingListener {
        void onConnectedState(Beacon beacon, int connectStatus, int status);

        void onCheckPassword(Beacon beacon, int status);

        void onSetNewPassword(Beacon beacon, int status);

        void onDisabledPassword(Beacon beacon, int status);

        void onAcceleratorCountUpdate(Beacon beacon, int status);

        void onAcceleratorMovingUpdate(Beacon beacon, int status);

        void onResetAcceleratorCount(Beacon beacon, int status);

        void onSetMajoMinor(Beacon beacon, int status);

        void onSetProximityUUID(Beacon beacon, int status);

        void onTemperatureDataUpdate(Beacon beacon, int status);

        void onBrightnessLuxDataUpdate(Beacon beacon, double lux);

        void onResetToFactory(Beacon beacon, int status);

        void onSetBaseSetting(Beacon beacon, int status);

        void onSetSensorSetting(Beacon beacon, int status);

        void onUpdateSensorData(Beacon beacon, int status);

        void onWriteSecureBroadcastRotation(Beacon beacon, int status);
    }


    /**
     * Discovery callbacks, fed by this class's BeaconManagerListener methods.
     */
    public interface MidarelBeaconListener {
        /**
         * 新Beacon回传
         */
        public void onNewBeacon(Beacon iBeacon);

        /**
         * 更新Beacon回传
         */
        public void onUpdateBeacons(ArrayList<Beacon> beacons);

        /**
         * 丢失Beacon回传
         */
        public void onGoneBeacon(Beacon iBeacon);
    }
}
