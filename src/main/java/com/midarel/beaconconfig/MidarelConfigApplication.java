/*
 * Sets up AVOSCloud analytics, a local SQLite store of secure broadcast keys, shared preferences
 * and the beacon scan manager when the process starts, then sits between the beacon SDK and the
 * screens. Scan results from the manager go out to registered BeaconScanListener objects under a
 * lock on their list. The current MidarelBeaconConnection, opened by connectBeacon for the beacon
 * last passed to setBeacon, reports results back here, and each report is passed on to every
 * BeaconEventListener in a concurrent map keyed by an int the caller picks. Most write callbacks
 * also replace the cached beacon that the settings getters read. The write methods forward to the
 * open connection, so setBeacon and connectBeacon must run before any of them.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.google.android.gms.common.AccountPicker;
import com.google.sample.libproximitybeacon.ProximityBeacon;
import com.google.sample.libproximitybeacon.ProximityBeaconImpl;
import com.midarel.beacon.kit.BaseSettings;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.beacon.kit.SensorSettings;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beacon.kit.MidarelBeaconConnectionV4;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beaconconfig.c.AesCrypto;
import com.midarel.beaconconfig.db.DaoMaster;
import com.midarel.beaconconfig.db.DaoSession;
import com.midarel.beaconconfig.db.SecureKey;
import com.midarel.beaconconfig.db.SecureKeyDBDao;
import com.midarel.beaconconfig.a.Logger;
import com.midarel.beaconconfig.ui.HintDialog;
import com.midarel.google.cloud.resource.mng.IProject;
import com.midarel.google.cloud.resource.mng.ProjectImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MidarelConfigApplication extends MultiDexApplication implements BeaconManagerListener,
        MidarelBeaconConnection.BeaconConnectionCallback {

    /**
     * Milliseconds handed to both lazily built cloud clients; being static, one value serves every
     * instance.
     */
    private static long timeoutMillis = 10000L;
    /**
     * Replaced by each connectBeacon call; the write and reset methods below use it without a null
     * check, so a connection must exist first.
     */
    public MidarelBeaconConnection beaconConnection;
    public MidarelBeaconConnectionV4 beaconConnectionV4;
    /**
     * Set true when a write-permission request returns result 0, and set false when
     * onConnectedState reports state 1 with result 0.
     */
    public boolean awaitingWritePermission;
    public SharedPreferences eddystonePrefs;
    /**
     * Opened in initDatabase; getAvailableKeyNames reloads keys through it on every call.
     */
    public SecureKeyDBDao secureKeyDao;
    public MidarelBeaconManager beaconManager;
    /**
     * Holds the most recently shown dialog; DismissClickListener reads this field at click time,
     * so showing a new dialog changes which dialog an older OK button closes.
     */
    public HintDialog alertDialog;
    public SharedPreferences settingsPrefs;
    public String apiKey;

    /**
     * Guarded by its own monitor in add, remove and every dispatch; addScanListener rejects
     * listeners already present by equals.
     */
    private ArrayList<BeaconScanListener> scanListeners = new ArrayList<>();
    /**
     * Source for connectBeacon and for the settings getters; set by setBeacon and replaced by most
     * connection callbacks with the instance they report.
     */
    private Beacon beacon;
    /**
     * A ConcurrentHashMap so callbacks can iterate while entries change; keys are caller-chosen
     * ints, so putting an existing key replaces the earlier listener.
     */
    private Map<Integer, BeaconEventListener> beaconListeners;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;
    /**
     * Loaded in initDatabase to seed the manager's broadcast keys, then refreshed by
     * getAvailableKeyNames.
     */
    private List<SecureKey> secureKeys;

    public ProximityBeacon proximityBeacon;
    public IProject project;

    @Override
    public void onCreate() {
        super.onCreate();

        initCloud();
        Logger.enable();
        // The database must open before the manager is set up below, because the closing loop
        // reads the secureKeys list this step fills.
        initDatabase();
        initPreferences();
        loadApiKey();

        // Created here, not at declaration, so the map is null until onCreate reaches this point.
        beaconListeners = new ConcurrentHashMap<>();
        beaconManager = MidarelBeaconManager.getInstance(getApplicationContext());
        beaconManager.setBeaconManagerListener(this);
        // Every stored key, expired or not, is handed to the manager; with no stored keys the loop
        // is skipped.
        if (secureKeys != null && secureKeys.size() != 0) {
            for (SecureKey key : secureKeys) {
                beaconManager.addBroadcastKey(key.getKey());
            }
        }

    }

    /**
     * Reads this package's manifest meta-data; if the application has no meta-data bundle, apiKey
     * stays null.
     */
    private void loadApiKey() {
        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = app.metaData;
        apiKey = bundle == null ? null : bundle.getString("com.google.android.nearby.messages.API_KEY");
    }

    /**
     * Registers with AVOSCloud under the id and key below and turns on its crash reporting;
     * onCreate runs this first, before logging is enabled.
     */
    private void initCloud() {
        String appId = "YOUR_AVOS_APP_ID";
        String appKey = "YOUR_AVOS_APP_KEY";
        AVOSCloud.initialize(this, appId, appKey);
        AVAnalytics.enableCrashReport(this, true);
    }

    /**
     * Mode 0 opens both preference files private to this app.
     */
    private void initPreferences() {
        settingsPrefs = getSharedPreferences("PREF_KEY", 0);
        eddystonePrefs = getSharedPreferences("txeddystone-eidr-prefs", 0);
    }

    /**
     * Opens the named database through the DevOpenHelper, creating it if needed, then loads every
     * stored key so onCreate can register them.
     */
    private void initDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "YunziSettings-DB", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        secureKeyDao = daoSession.getSecureKeyDao();
        secureKeys = secureKeyDao.loadAll();
    }

    /**
     * Returns true only for a 90-character key that decrypts and whose embedded time is already
     * past; any other length, or a decryption that returns null, counts as not expired.
     */
    private boolean isKeyExpired(String skey) {
        boolean result = false;
        if (skey.length() == 90) {
            // Drops the first two characters, leaving 88 to decrypt.
            skey = skey.substring(2, skey.length());
            skey = AesCrypto.decrypt(skey, "password");
            if (skey != null) {
                // After the first 40 characters the decrypted key holds its expiry time in seconds, as hex
                String newKey = skey.substring(40, skey.length());
                // Example: a suffix of "64" parses as 100 seconds, so the key counts as expired
                // once the clock passes 100000 ms.
                Long time = Long.valueOf(Integer.parseInt(newKey, 16));
                Long now = System.currentTimeMillis();
                // Scales seconds by 1000 to compare with the millisecond clock.
                if (now > time * 1000) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Creates the client lazily and caches it. The first non-null account wins: later calls return
     * the same instance whatever account they pass. A null account returns null and leaves the
     * cache untouched.
     */
    public ProximityBeacon
    getProximityBeacon(String accountName) {
        return accountName == null ? null
                : proximityBeacon == null ? proximityBeacon = new ProximityBeaconImpl(getApplicationContext(),
                accountName, timeoutMillis) : proximityBeacon;
    }

    /**
     * Same lazy caching as getProximityBeacon: the first non-null account fixes the instance, and
     * a null account returns null.
     */
    public IProject
    getProject(String accountName) {
        return accountName == null ? null
                : project == null ? project = new ProjectImpl(getApplicationContext(), accountName,
                timeoutMillis) : project;
    }

    /**
     * Starts the manager's scanning service and, on API level 24 or newer, sets the foreground
     * scan period to 7000; any exception is printed and swallowed, so the caller cannot tell
     * whether scanning started.
     */
    public void startBeaconService() {

        if (beaconManager != null) {
            try {

                beaconManager.startService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    beaconManager.setForegroundScanPeriod(7000);
                    System.out.println("===:>");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the manager was never created.
     */
    public void stopBeaconService() {
        if (beaconManager != null) {
            beaconManager.stopService();
        }
    }

    /**
     * Builds a fresh connection for the beacon last given to setBeacon, with this object receiving
     * every connection callback; a MidarelException is only printed, so the caller gets no return
     * value or callback from this method on failure.
     */
    public void connectBeacon() {
        try {
            beaconConnection = new MidarelBeaconConnection(getApplicationContext(), beacon, this);
            beaconConnection.connect();
        } catch (MidarelBeaconConnection.MidarelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other write methods below, this only forwards to the current connection; the
     * outcome arrives later through the matching callback and is passed on to each
     * BeaconEventListener.
     */
    public void setBaseSettings(BaseSettings newSettings) {
        beaconConnection.writeBaseSettings(newSettings);
    }

    public void setPassword(String newPassword) {
        beaconConnection.writePassword(newPassword);
    }

    public void disablePassword() {
        beaconConnection.disablePassword();
    }

    /**
     * An unknown hash is ignored.
     */
    public void removeBeaconListener(int hash) {
        if (beaconListeners.containsKey(hash)) {
            beaconListeners.remove(hash);
        }
    }

    /**
     * A result of 0 in onRequireWritePermission then sets awaitingWritePermission.
     */
    public void requestWritePermission(String password) {
        beaconConnection.requireWritePermission(password);
    }

    /**
     * Only asks the connection to disconnect; the field keeps the old connection, and the outcome
     * arrives through onConnectedState.
     */
    public void disconnectBeacon() {
        if (beaconConnection != null) {
            beaconConnection.disconnect();
        }
    }

    public void setMajorMinor(int major, int minor) {
        beaconConnection.writeMajorMinor(major, minor);
    }

    public void setSecondMajorMinor(int major, int minor) {
        beaconConnection.writeSecondMajorMinor(major, minor);
    }

    /**
     * Register before calling a write method so the listener sees its result; reusing a hash
     * replaces the listener stored under it.
     */
    public void addBeaconListener(int hash, BeaconEventListener listener) {
        beaconListeners.put(hash, listener);
    }

    public void setProximityUUID(String proximityUUID) {
        beaconConnection.writeProximityUUID(proximityUUID);
    }

    public void setSecondProximityUUID(String proximityUUID) {
        beaconConnection.writeSecondProximityUUID(proximityUUID);
    }

    /**
     * Must be called before connectBeacon, which builds the connection from this beacon.
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public void resetToFactorySettings() {
        beaconConnection.resetToFactorySettings();
    }

    /**
     * A listener already present by equals is not added twice.
     */
    public void addScanListener(BeaconScanListener mListener) {
        if (scanListeners != null) {
            synchronized (scanListeners) {
                if (!scanListeners.contains(mListener)) {
                    this.scanListeners.add(mListener);
                }
            }
        }
    }

    /**
     * Blocks while a dispatch is running, since dispatch holds the same lock.
     */
    public void removeScanListener(BeaconScanListener mListener) {
        if (scanListeners != null) {
            synchronized (scanListeners) {
                this.scanListeners.remove(mListener);
            }
        }
    }

    /**
     * Shows the Google account chooser limited to the "com.google" type, with
     * alwaysPromptForAccount false; the pick returns to the given activity's onActivityResult
     * under request code 1000.
     */
    public void chooseAccount(Activity activity) {
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
                false, null, null, null, null);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Reads the cached beacon, which connection callbacks keep replacing, so it shows the latest
     * reported settings; setBeacon or a callback must have run first.
     */
    public BaseSettings getBaseSettings() {
        return beacon.getBaseSettings();
    }

    /**
     * Same cached-beacon source as getBaseSettings.
     */
    public SensorSettings getSensorSettings() {
        return beacon.getSensorSettings();
    }

    /**
     * Replaces alertDialog with a new dialog; its OK button dismisses whatever alertDialog holds
     * when clicked.
     */
    public void showSaveFailDialog(Context context) {
        alertDialog = new HintDialog(context, false, false);
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(R.string.save_fail);
        alertDialog.setOkText(R.string.confirm);
        alertDialog.setOkListener(new DismissClickListener(this));
        alertDialog.showWithAnimation();
    }

    /**
     * Here OK runs the caller's listener rather than DismissClickListener, so closing the dialog
     * is left to that listener.
     */
    public void showConnectInterruptDialog(Context context, View.OnClickListener l) {
        alertDialog = new HintDialog(context, false, false);
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(R.string.connect_interrupt);
        alertDialog.setOkText(R.string.confirm);
        alertDialog.setOkListener(l);
        alertDialog.showWithAnimation();
    }

    public void resetAccelerometerCount() {
        beaconConnection.resetAccelerometerCount();
    }

    /**
     * Read from the cached beacon, which onWriteSecureBroadcastInterval and other write callbacks
     * refresh.
     */
    public SecureBroadcastInterval getSecureBroadcastInterval() {
        return beacon.getSecureBroadcastInterval();
    }

    /**
     * Index 0 is always the localized "off" label, followed by names of unexpired keys in database
     * order. Because expired keys are skipped, position i above 0 need not match secureKeys.get(i
     * - 1): keys A (expired) and B give [off, B].
     */
    public ArrayList<CharSequence> getAvailableKeyNames() {
        ArrayList<CharSequence> availableSecureKeys = new ArrayList<>();
        availableSecureKeys.add(getString(R.string.off));
        if (secureKeyDao != null) {
            // Reloads on each call, so keys saved since startup appear and the cached list is
            // refreshed.
            secureKeys = secureKeyDao.loadAll();
            if (secureKeys != null && secureKeys.size() != 0) {
                for (SecureKey key : secureKeys) {
                    if (!isKeyExpired(key.getKey())) {
                        availableSecureKeys.add(key.getName());
                    }
                }
            }
        }
        return availableSecureKeys;
    }

    /**
     * The lock is held while each listener runs, so add or remove calls from other threads wait
     * until the whole dispatch ends.
     */
    @Override
    public void onNewBeacon(Beacon beacon) {

        if (scanListeners != null) {

            synchronized (scanListeners) {

                if (scanListeners.size() != 0) {

                    for (BeaconScanListener scanListener : scanListeners) {

                        scanListener.onNewBeacon(beacon);
                    }
                }
            }
        }
    }

    /**
     * Same locked dispatch as onNewBeacon.
     */
    @Override
    public void onGoneBeacon(Beacon beacon) {

        if (scanListeners != null) {

            synchronized (scanListeners) {

                if (scanListeners.size() != 0) {

                    for (BeaconScanListener scanListener : scanListeners) {

                        scanListener.onGoneBeacon(beacon);
                    }
                }
            }
        }
    }

    /**
     * Each listener gets the whole list unchanged; before each one, beacons whose RSSI is above 0
     * or below -100 are printed, e.g. -105 is printed but -100 is not.
     */
    @Override
    public void onUpdateBeacon(ArrayList<Beacon> beacons) {

        if (scanListeners != null) {

            synchronized (scanListeners) {

                if (scanListeners.size() != 0) {

                    for (BeaconScanListener scanListener : scanListeners) {
                        for (int i = 0; i < beacons.size(); i++) {
                            Beacon beacon = beacons.get(i);
                            if (beacon.getRssi() > 0 || beacon.getRssi() < -100) {
                                System.out.println("beacon=" + beacon.getSerialNumber() + ".rssi=>" + beacon.getRssi());
                            }
                        }
                        scanListener.onUpdateBeacons(beacons);
                    }
                }
            }
        }
    }

    /**
     * Connection callbacks iterate a ConcurrentHashMap. Listeners are called in no defined order,
     * and a listener may add or remove listeners (e.g. finish) from inside a callback.
     */
    @Override
    public void onWriteMajorMinor(Beacon beacon, int result) {

        // Caching the beacon before dispatch lets listeners read fresh settings through
        // getBaseSettings and the other getters during the callback.
        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {
            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteMajorMinor2(beacon, result);
        }
    }

    @Override
    public void onWriteProximityUUID(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {
            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteProximityUUID2(beacon, result);
        }
    }

    /**
     * The SDK's onWirteSensorSetting goes to the listener's onWriteSensorSetting, which has no 2
     * suffix.
     */
    @Override
    public void onWirteSensorSetting(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteSensorSetting(beacon, result);
        }
    }

    @Override
    public void onWriteBaseSetting(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteBaseSetting2(beacon, result);
        }
    }

    @Override
    public void onWritePassword(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onPasswordWritten(beacon, result);
        }
    }

    @Override
    public void onResetToFactorySettings(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onResetToFactorySettings2(beacon, result);
        }
    }

    /**
     * Unlike the write callbacks, this sensor update leaves the cached beacon unchanged; the
     * Integer is unboxed into each listener's int parameter, so it must not be null.
     */
    @Override
    public void onUpdateTemperatureData(Beacon beacon, Integer temperature) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onUpdateTemperatureData2(beacon, temperature);
        }
    }

    /**
     * Leaves the cached beacon as it was.
     */
    @Override
    public void onReloadSensorData(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onReloadSensorData2(beacon, result);
        }
    }

    @Override
    public void onResetAcceleratorCount(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onResetAcceleratorCount2(beacon, result);
        }
    }

    /**
     * Only result 0 sets the flag; any other result leaves its earlier value.
     */
    @Override
    public void onRequireWritePermission(Beacon beacon, int result) {

        this.beacon = beacon;
        if (result == 0) {

            awaitingWritePermission = true;
        }

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onRequireWritePermission2(beacon, result);
        }
    }

    /**
     * Leaves the cached beacon unchanged.
     */
    @Override
    public void onUpdateAccelerometerCount(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onUpdateAccelerometerCount2(beacon, result);
        }
    }

    /**
     * Unlike onWritePassword, this leaves the cached beacon unchanged.
     */
    @Override
    public void onDisablePassword(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onDisablePassword2(beacon, result);
        }
    }

    /**
     * Refreshing the cached beacon here is what makes getSecureBroadcastInterval return the newly
     * written interval.
     */
    @Override
    public void onWriteSecureBroadcastInterval(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteSecureBroadcastInterval2(beacon, result);
        }
    }

    @Override
    public void onWriteBroadcastKey(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteBroadcastKey2(beacon, result);
        }
    }

    @Override
    public void onEnableIBeacon(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onEnableIBeacon2(beacon, result);
        }
    }

    @Override
    public void onDisableIBeacon(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onDisableIBeacon2(beacon, result);
        }
    }

    @Override
    public void onEnableAliBeacon(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onEnableAliBeacon2(beacon, result);
        }
    }

    @Override
    public void onDisableAliBeacon(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onDisableAliBeacon2(beacon, result);
        }
    }

    @Override
    public void onEnableBackgroundEnhancement(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onEnableBackgroundEnhancement2(beacon, result);
        }
    }

    @Override
    public void onDisableBackgroundEnhancement(Beacon beacon, int result) {

        this.beacon = beacon;

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onDisableBackgroundEnhancement2(beacon, result);
        }
    }

    /**
     * Leaves the cached beacon unchanged and passes on to the listener's onFlashLightWithCommand.
     */
    @Override
    public void onFlashLightWitCommand(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onFlashLightWithCommand(beacon, result);
        }
    }

    @Override
    public void onUpdateMovingState(Beacon beacon, Beacon.MovingState movingState) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onMovingStateUpdate(beacon, movingState);
        }
    }

    /**
     * The Double is unboxed into the listener's double parameter, so it must not be null.
     */
    @Override
    public void onUpdateLightData(Beacon beacon, Double light) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onLightDataUpdate(beacon, light);
        }
    }

    /**
     * This and the other second-beacon callbacks that follow leave the cached beacon unchanged,
     * unlike the first-beacon writes above.
     */
    @Override
    public void onWriteSecondMajorMinor(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteSecondMajorMinor2(beacon, result);
        }
    }

    @Override
    public void onWriteSecondProximityUUID(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onWriteSecondProximityUUID2(beacon, result);
        }
    }

    /**
     * A notification with no result code, passed on as is.
     */
    @Override
    public void onUpdateWithSecondBeaconEnable(Beacon beacon) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onSecondBeaconEnableUpdate(beacon);
        }
    }

    @Override
    public void onEnableSecondIBeacon(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onEnableSecondIBeacon2(beacon, result);
        }
    }

    @Override
    public void onDisableSecondIBeacon(Beacon beacon, int result) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onDisableSecondIBeacon2(beacon, result);
        }
    }

    @Override
    public void onUpdateWithSecondBeaconMajorAndMinor(Beacon beacon) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onSecondMajorMinorUpdate(beacon);
        }
    }

    @Override
    public void onUpdateWithSecondBeaconUUID(Beacon beacon) {

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onSecondProximityUUIDUpdate(beacon);
        }
    }


    /**
     * Always caches the reported beacon; state 1 with result 0 clears awaitingWritePermission, and
     * only a result 0 from onRequireWritePermission sets it again.
     */
    @Override
    public void onConnectedState(final Beacon beacon, int connectState, int result) {

        this.beacon = beacon;

        if (result == 0 && connectState == 1) {

            awaitingWritePermission = false;
        }

        for (Map.Entry<Integer, BeaconEventListener> entry : beaconListeners.entrySet()) {

            BeaconEventListener beaconEventListener = entry.getValue();
            beaconEventListener.onConnectedState2(beacon, connectState, result);
        }
    }

    /**
     * Receives the passed-on connection callbacks, one method per callback above, in no set order
     * once registered through addBeaconListener; onUpdateTemperatureData2 gets the temperature in
     * its parameter named result.
     */
    public static interface BeaconEventListener {

        public void onPasswordWritten(Beacon beacon, int result);

        public void onConnectedState2(Beacon beacon, int connectState, int result);

        public void onRequireWritePermission2(Beacon beacon, int result);

        public void onWriteMajorMinor2(Beacon beacon, int result);

        public void onSecondMajorMinorUpdate(final Beacon beacon);

        public void onSecondBeaconEnableUpdate(final Beacon beacon);

        public void onSecondProximityUUIDUpdate(final Beacon beacon);

        public void onWriteProximityUUID2(Beacon beacon, int result);

        public void onWriteBaseSetting2(Beacon beacon, int result);

        public void onWriteSensorSetting(Beacon beacon, int result);

        public void onLightDataUpdate(Beacon beacon, double percentage);

        public void onResetToFactorySettings2(Beacon beacon, int result);

        public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState state);

        public void onResetAcceleratorCount2(Beacon beacon, int result);

        public void onReloadSensorData2(Beacon beacon, int result);

        public void onUpdateTemperatureData2(Beacon beacon, int result);

        public void onUpdateAccelerometerCount2(Beacon beacon, int result);

        public void onDisablePassword2(Beacon beacon, int result);

        public void onWriteSecureBroadcastInterval2(Beacon beacon, int result);

        public void onWriteBroadcastKey2(Beacon beacon, int result);

        public void onEnableIBeacon2(Beacon beacon, int result);

        public void onDisableIBeacon2(Beacon beacon, int result);

        public void onEnableAliBeacon2(Beacon beacon, int result);

        public void onDisableAliBeacon2(Beacon beacon, int result);

        public void onEnableBackgroundEnhancement2(Beacon beacon, int result);

        public void onDisableBackgroundEnhancement2(Beacon beacon, int result);

        public void onFlashLightWithCommand(Beacon beacon, int result);

        public void onWriteSecondMajorMinor2(Beacon beacon, int result);

        public void onWriteSecondProximityUUID2(Beacon beacon, int result);

        public void onEnableSecondIBeacon2(Beacon beacon, int result);

        public void onDisableSecondIBeacon2(Beacon beacon, int result);
    }


    /**
     * Receives scan results once registered through addScanListener; its methods run while the
     * scan list lock is held, so long work delays other listeners and blocks add or remove from
     * other threads.
     */
    public static interface BeaconScanListener {

        public void onNewBeacon(Beacon beacon);

        public void onGoneBeacon(Beacon beacon);

        public void onUpdateBeacons(ArrayList<Beacon> beacons);
    }
}
