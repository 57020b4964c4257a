/*
 * Shows and edits the configuration of one connected beacon, then writes it back through
 * app.beaconConnectionV4. onCreate runs initialize, which reads the beacon passed in the intent
 * into plain fields, binds the rows and switches to those fields, and checks whether the EID panel
 * needs a signed-in account. Edits come back through onCheckedChanged for switches, onClick for
 * rows, and onInputConfirmed or onActivityResult for dialog, account, EID and QR-scan results;
 * these update the fields and their labels. saveSettings packs the fields into one
 * BeaconConfiguration. QR scans and the Eddystone-only action write smaller configurations of
 * their own.
 */
package com.midarel.beaconconfig.ui.v4;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.zxing.lib.CaptureActivity;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelBeaconConnectionV4;
import com.midarel.beacon.kit.VersionUtils;
import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.bean.WeChatExp;
import com.midarel.beaconconfig.db.SecureKey;
import com.midarel.beaconconfig.b.AuthTokenTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for clicks, switch changes, beacon sensor updates and dialog
 * results. Dialog results are told apart by the fragment tag string passed to show, such as
 * SETTINGS_MAJOR or SETTINGS_POWER.
 */
public class SettingsActivity_v4 extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MidarelBeaconConnectionV4.SensorListener, OnDialogCancelledListener,
        OnInputConfirmedListener {
    /**
     * Beacon snapshot read from the intent extra extra_name_beacon. The hardware-model and
     * EID-support branches read it, and syncEidSwitch compares the switch against it.
     */
    private Beacon beacon;
    /**
     * Set only by writeIdentity; saveSettings and writeEddystoneOnly build local configurations of
     * the same name that shadow it.
     */
    private BeaconConfiguration beaconConfig;
    /**
     * Built by createLoadingDialog. Back and outside touches cannot cancel it, but a cancel() call
     * still reaches DismissOnCancelListener.
     */
    private ProgressDialog loadingDialog;

    /**
     * Stays true until onCreate has finished initialize. While it is set, the password switch
     * handler ignores changes, so bindViews checking the switch for a protected beacon does not
     * open the password dialog.
     */
    private boolean initializing = true;

    private ImageView backButton;
    private TextView saveText;
    /**
     * Built in bindViews so it exists before any save click; saveSettings shows it before writing.
     */
    ProgressDialog savingDialog;
    private SwitchCompat ibeaconSwitch;
    private RelativeLayout uuidLayout;
    private TextView uuidText;
    private RelativeLayout majorLayout;
    private TextView majorText;
    private RelativeLayout minorLayout;
    private RelativeLayout scanConfigLayout;
    private TextView minorText;
    private RelativeLayout powerLayout;
    private TextView powerText;
    private RelativeLayout advIntervalLayout;
    private TextView advIntervalText;
    private SwitchCompat energySavingSwitch;
    private SwitchCompat aliBeaconSwitch;
    private SwitchCompat backgroundEnhancementSwitch;
    private SwitchCompat passwordSwitch;
    private RelativeLayout broadcastKeyLayout;
    private TextView broadcastKeyText;
    private RelativeLayout tempIntervalLayout;
    private TextView tempIntervalText;
    private RelativeLayout accelerLayout;
    private TextView accelerText;
    private SwitchCompat uidSwitch;
    private RelativeLayout uidLayout;
    private TextView uidText;
    private SwitchCompat urlSwitch;
    private RelativeLayout urlLayout;
    private TextView urlText;
    private SwitchCompat tlmSwitch;
    private RelativeLayout tlmIntervalLayout;
    private TextView tlmIntervalText;

    private LinearLayout eidPanel;
    private RelativeLayout eidOnlyLayout;
    private RelativeLayout eidLayout;
    SwitchCompat eidSwitch;

    private LinearLayout changePasswordLayout;

    /**
     * An empty string means the password was never edited, and saveSettings leaves out only "".
     * Null is set when protection is switched off or the dialog is cancelled, and it is passed to
     * the builder just like any typed value.
     */
    private String password = "";
    /**
     * Same rule as password: "" means untouched and is not sent. Null means the disabled entry was
     * chosen. Any other value is a key taken from secureKeyDao.
     */
    private String broadcastKey = "";
    /**
     * Names listed by the broadcast-key chooser; rebuilt from the application in every onResume.
     */
    private String[] broadcastKeys;
    /**
     * Indexed by TransmitPower ordinal. loadBeaconState picks 8 labels for model B0 and 12 for
     * other models.
     */
    private String[] powerLabels;
    private String[] advIntervalLabels;
    private String[] tlmIntervalLabels;
    /**
     * Seven labels indexed 0 to 6, as returned by indexForInterval. The temperature and light
     * sampling rows both use them.
     */
    private String[] tempLabels;
    private String[] accelerLabels;
    /**
     * Keyed by dialog tag; holds the last value confirmed for each setting.
     */
    private HashMap<String, Object> changedValues = new HashMap<>();
    private Gson gson = new Gson();

    // full set of beacon config
    private boolean ibeaconEnabled;
    private String proximityUuid;
    private int major;
    private int minor;
    private TransmitPower transmitPower;
    private AdvertisingInterval advertisingInterval;
    private boolean energySavingEnabled;
    /**
     * Derived from energySavingEnabled: LIGHT_SENSOR when on, DISABLED when off. saveSettings
     * sends only this mode, not the flag.
     */
    private EnergySavingMode energySavingMode;
    private boolean aliBeaconEnabled;
    private boolean backgroundEnhancementEnabled;
    private boolean passwordEnabled;
    private boolean secretEnabled;
    private boolean eddystoneUidEnabled;
    private String eddystoneUid;
    /**
     * UID to restore around an EID change. It starts as the beacon's UID, follows UID edits only
     * while eidEnabled is false, and is copied back into eddystoneUid when a request-0 result
     * succeeds.
     */
    private String savedEddystoneUid;
    private boolean eddystoneUrlEnabled;
    private String eddystoneUrl;
    private boolean eddystoneTlmEnabled;
    private EddystoneTLMInterval tlmInterval;
    /**
     * Milliseconds. intervalForIndex produces 0, 1000, 2000, 5000, 10000, 30000 or 60000, or -1
     * for an index outside 0 to 6.
     */
    private int tempSamplingInterval;
    private int lightSamplingInterval;
    private AccelerometerSensitivity accelerSensitivity;
    private RelativeLayout resetAccelerCountLayout;
    TextView accelerCountText;
    private RelativeLayout resetToFactoryLayout;
    private LinearLayout flashLedLayout;
    private RelativeLayout measuredRssiLayout;
    private TextView measuredRssiText;
    private LinearLayout energySavingLayout;
    private LinearLayout lightIntervalLayout;
    private TextView lightIntervalText;
    /**
     * Null until a valid measured-RSSI entry is confirmed; saveSettings adds it to the
     * configuration only when it is non-null.
     */
    private Integer measuredPower;
    private boolean shakingEnabled;
    private SwitchCompat shakingSwitch;

    MidarelConfigApplication app;
    /**
     * Account used for EID. It is read from the settingsPrefs key accountName or set from a
     * request-1000 result. While it is null, EID toggles open app.chooseAccount instead of the EID
     * dialog.
     */
    String accountName;
    /**
     * EID state, either as loaded from the beacon or as reported by a request-0 result.
     * hasAnyUidUrlOrEid counts it for the TLM rule.
     */
    boolean eidEnabled;
    /**
     * Set just before a programmatic EID switch change. The EID branch of onCheckedChanged then
     * swallows that one callback and clears the flag, instead of starting the EID flow again.
     */
    boolean suppressEidListener;

    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // A cancel() call ends in DismissOnCancelListener, which is given this activity.
        loadingDialog.setOnCancelListener(new DismissOnCancelListener(this));
    }

    /**
     * Writes only the iBeacon identity (major, minor, UUID) parsed from a QR code, leaving the
     * beacon's other settings out of the configuration. The write result goes to
     * SettingsWriteCallback.
     */
    private void writeIdentity(final Integer major, final Integer minor, final String uuid) {
        beaconConfig = new BeaconConfiguration.Builder()
                .setMajor(major)
                .setMinor(minor)
                .setProximityUUID(uuid).build();

        app.beaconConnectionV4.writeBeaconConfiguration(beaconConfig,
                new SettingsWriteCallback(this));
    }

    /**
     * Decides what an EID switch flip leads to: a Play Services toast, the account picker when no
     * account is known, or the EID dialog. Turning EID on shows the current UID, and turning it
     * off shows savedEddystoneUid. Example: a UID edited to X while EID is off sets both fields to
     * X, so the dialog shows X either way.
     */
    private void handleEidToggle(boolean newState, Beacon beacon)
    {
        // sanity check
        if (beacon == null) {
            return;
        }

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            Toast.makeText(this, R.string.google_play_service_not_available, Toast.LENGTH_SHORT).show();
        } else if (accountName == null) {
            app.chooseAccount(this);
        } else {
            if (newState) {
                showEidDialog(true, eddystoneUid);
            } else {
                showEidDialog(false, savedEddystoneUid);
            }
        }
    }

    /**
     * Maps a sampling interval in milliseconds to its label index: 1000→1, 2000→2, 5000→3,
     * 10000→4, 30000→5, 60000→6. Any other value, 0 included, gives index 0. For these seven
     * values it inverts intervalForIndex; for example 5000 → 3 → tempLabels[3].
     */
    private int indexForInterval(int interval) {
        int index = 0;
        switch (interval) {
            case 1000:
                index = 1;
                break;
            case 2000:
                index = 2;
                break;
            case 5000:
                index = 3;
                break;
            case 10000:
                index = 4;
                break;
            case 30000:
                index = 5;
                break;
            case 60000:
                index = 6;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Redraws only the identity rows from the fields, which are the values handleScanResult
     * overwrites before it writes, and then shows the success toast.
     */
    final void onSaveSuccess() {
        refreshValues();
        Toast.makeText(getApplicationContext(), getString(R.string.save_succ),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a QR payload into UUID, major and minor, stores them in the fields and writes them
     * with writeIdentity. Text containing weixin and uuid is read as a URL query. Text containing
     * beacon and id is parsed as JSON into WeChatExp, with major and minor in hex or decimal. Any
     * other text gives invalid_qr_code and null gives scan_failed. Each parse failure toasts
     * data_invalid and returns before writing.
     */
    private void handleScanResult(String scanResult) {

        if (scanResult != null) {
            // Checked first, so text that matches both patterns takes the URL route.
            if (scanResult.contains("weixin") && scanResult.contains("uuid")) {
                URL url = null;
                try {
                    url = new URL(scanResult);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                String query = url.getQuery();
                if (query != null) {
                    String[] params = query.split("&");
                    // Expects the query params in the order uuid, major, minor. It strips the
                    // fixed-length "uuid=" (5 chars) and "major="/"minor=" (6 chars) prefixes.
                    // Example: "uuid=ABCD&major=10&minor=20" gives UUID "ABCD", major 10, minor
                    // 20. Major and minor are read as decimal here. Any other query is invalid.
                    try {
                        proximityUuid = params[0].substring(5, params[0].length());
                        major = Integer.valueOf(params[1].substring(6, params[1].length()));
                        minor = Integer.valueOf(params[2].substring(6, params[2].length()));
                    } catch (IndexOutOfBoundsException | NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
                        return;
                    }
                    writeIdentity(major, minor, proximityUuid);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
                }
            } else if (scanResult.contains("beacon") && scanResult.contains("id")) {
                Gson gson = new Gson();
                WeChatExp exp = null;
                try {
                    // Any JSON error leaves exp null, and the check below reports that as invalid
                    // data.
                    exp = gson.fromJson(scanResult, WeChatExp.class);
                } catch (Exception e) {
                    Log.e("SettingsActivity", "Parse scan config json error:" + e.toString());
                }
                if (exp == null || exp.getMj() == null || exp.getMi() == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                // The UUID is not checked and may be null here; only major and minor are required.
                proximityUuid = exp.getId();
                try {
                    major = parseHexValue(exp.getMj());
                    minor = parseHexValue(exp.getMi());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                writeIdentity(major, minor, proximityUuid);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_qr_code), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.scan_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads a value as hex when it contains 0x or 0X, otherwise as decimal. The prefix is taken to
     * lead the string: substring(2) drops the first two characters. Example: "0x2711" and "10001"
     * both give 10001. Bad digits throw NumberFormatException, which handleScanResult catches.
     * Null gives null.
     */
    private Integer parseHexValue(String value) {
        if (value == null) return null;
        if (!value.contains("0x") && !value.contains("0X")) {
            return Integer.valueOf(value, 10);
        }
        else {
            return Integer.valueOf(value.substring(2), 16);
        }
    }

    final void onSaveFailure() {
        Toast.makeText(getApplicationContext(), getString(R.string.save_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The UUID is redrawn only when non-null, so a scan without one keeps the old label. Major and
     * minor show as 0x plus at least four upper-case hex digits, so 10002 becomes 0x2712.
     */
    private void refreshValues() {
        if (proximityUuid != null) {
            uuidText.setText(proximityUuid);
        }
        majorText.setText("0x" + String.format("%04X", major));
        minorText.setText("0x" + String.format("%04X", minor));
    }

    /**
     * Order matters here. app must be set before loadBeaconState uses app.beaconConnectionV4, and
     * loadBeaconState must fill the label arrays and fields before bindViews reads them.
     * checkEidSupport runs after the EID panel is bound and may open the account picker.
     */
    private void initialize() {
        app = (MidarelConfigApplication) getApplication();

        loadBeaconState();
        bindViews();
        createLoadingDialog();
        checkEidSupport();
    }

    /**
     * Runs only for beacons that VersionUtils reports as EID-capable. It restores accountName from
     * settingsPrefs and, when none is stored, asks the application to choose an account right away
     * rather than waiting for the first EID toggle.
     */
    private void checkEidSupport() {
        if (VersionUtils.isSupportEID(beacon)) {
            // check if GooglePlay Services is available.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                    != ConnectionResult.SUCCESS) {
                Toast.makeText(this, R.string.google_play_service_not_available, Toast.LENGTH_SHORT).show();
            } else { // get the stored account name.
                accountName = app.settingsPrefs.getString("accountName", null);

                if (accountName == null) {
                    // prompt the user to select an account
                    app.chooseAccount(this);
                }
            }
        }
    }

    /**
     * Registers this activity for sensor updates, builds the label arrays and sets fallback
     * values. When the intent carries a beacon, it then overwrites those values with the beacon's
     * state. Each label array is indexed by its enum's ordinal or by indexForInterval, so the
     * array order has to follow the enum or the interval table.
     */
    private void loadBeaconState() {
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        app.beaconConnectionV4.setSensorListener(this);

        String levelMinLabel = getString(R.string.min);
        String levelMaxLabel = getString(R.string.max);

        String[] levels = {levelMinLabel, getString(R.string.level1), getString(R.string.level2),
                getString(R.string.level3), getString(R.string.level4), getString(R.string.level5),
                getString(R.string.level6), getString(R.string.level7), getString(R.string.level8),
                getString(R.string.level9), getString(R.string.level10), levelMaxLabel};
        String[] levelsB0 = {levelMinLabel, getString(R.string.level1), getString(R.string.level2),
                getString(R.string.level3), getString(R.string.level4), getString(R.string.level5),
                getString(R.string.level6), levelMaxLabel};

        // Model B0 gets 8 power labels (min, levels 1 to 6, max); other models get 12 (min, levels
        // 1 to 10, max).
        if (beacon.getHardwareModelName().equals("B0")) {
            powerLabels = levelsB0;
        } else {
            powerLabels = levels;
        }

        // Listed from tenth to first rate, so AdvertisingInterval ordinal 0 gets the tenth-rate
        // label.
        advIntervalLabels = new String[] {
                getString(R.string.text_tenth_rate),getString(R.string.text_ninth_rate),
                getString(R.string.text_eighth_rate),getString(R.string.text_seventh_rate),
                getString(R.string.text_sixth_rate),getString(R.string.text_fifth_rate),
                getString(R.string.text_fourth_rate),getString(R.string.text_third_rate),
                getString(R.string.text_second_rate),getString(R.string.text_first_rate)
        };

        tlmIntervalLabels = new String[] {
                getString(R.string.tlm_interval_level1),getString(R.string.tlm_interval_level2),
                getString(R.string.tlm_interval_level3),getString(R.string.tlm_interval_level4)
        };

        tempLabels = new String[] {
                getString(R.string.text_close_temp),getString(R.string.text_first_temp),
                getString(R.string.text_second_temp),getString(R.string.text_third_temp),
                getString(R.string.text_fourth_temp),getString(R.string.text_fifth_temp),
                getString(R.string.text_sixth_temp)
        };

        accelerLabels = new String[] {
                getString(R.string.text_close_speed),getString(R.string.text_first_speed),
                getString(R.string.text_second_speed),getString(R.string.text_third_speed)
        };

        // Fallback values, kept only when the intent carries no beacon.
        ibeaconEnabled = true;
        proximityUuid = "7274242C-B265-4F59-9F51-F70FB4B42150";
        major = 10001;
        minor = 10002;

        transmitPower = TransmitPower.LEVEL10;
        advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_318_75;

        energySavingEnabled = false;
        aliBeaconEnabled = true;
        backgroundEnhancementEnabled = false;
        passwordEnabled = true;
        secretEnabled = false;

        eddystoneUidEnabled = false;
        eddystoneUid = "00112233445566778899AABBCCDDEEFF";
        eddystoneUrlEnabled = true;
        eddystoneUrl = "http://www.vendor.example";
        eddystoneTlmEnabled = false;
        tlmInterval = EddystoneTLMInterval.EDDYSTONE_TLM_INTERVAL_ONE_TO_FIVE;

        tempSamplingInterval = 1000;
        lightSamplingInterval = 2000;
        accelerSensitivity = AccelerometerSensitivity.MEDIUM;
        measuredPower = null;
        shakingEnabled = false;

        if (beacon != null) {
            ibeaconEnabled = beacon.isIBeaconEnabled();
            proximityUuid = beacon.getProximityUUID();
            major = beacon.getMajor();
            minor = beacon.getMinor();

            transmitPower = beacon.getTransmitPower();
            advertisingInterval = beacon.getAdvertisingInterval();

            // Only the on/off flag is read here, so on becomes LIGHT_SENSOR and off becomes
            // DISABLED, the same mapping as the switch handler.
            energySavingEnabled = beacon.isEnergySavingEnabled();
            if (energySavingEnabled) {
                energySavingMode = EnergySavingMode.LIGHT_SENSOR;
            } else {
                energySavingMode = EnergySavingMode.DISABLED;
            }
            aliBeaconEnabled = beacon.isAliBeaconEnabled();

            backgroundEnhancementEnabled = beacon.isBackgroundEnhancementEnabled();

            passwordEnabled = beacon.isPasswordEnabled();
            secretEnabled = beacon.isSecretEnabled();

            eddystoneUidEnabled = beacon.isEddystoneUIDEnabled();
            eddystoneUid = beacon.getEddystoneUID();
            // Both fields start from the beacon's UID. eddystoneUid then follows edits, and
            // savedEddystoneUid keeps the value to restore after an EID change.
            savedEddystoneUid = beacon.getEddystoneUID();
            eddystoneUrlEnabled = beacon.isEddystoneURLEnabled();
            eddystoneUrl = beacon.getEddystoneURL();
            eddystoneTlmEnabled = beacon.isEddystoneTLMEnabled();
            tlmInterval = beacon.getEddystoneTLMInterval();
            eidEnabled = beacon.isEddystoneEIDEnable();

            // Both sampling intervals are in milliseconds and are later turned into label indexes
            // by indexForInterval.
            tempSamplingInterval = beacon.getSensorSettings().getTemperatureSamplingInterval();
            lightSamplingInterval = beacon.getSensorSettings().getLightSamplingInterval();
            accelerSensitivity = beacon.getSensorSettings().getAccelerometerSensitivity();

            shakingEnabled = beacon.isShakingEnabled();
        }
    }

    /**
     * Finds the views, wires them to this activity and fills them from the fields. Switch
     * listeners are attached before setChecked, so checking a switch here fires onCheckedChanged.
     * Those handlers just reassign the value that was loaded, except the password one, which
     * initializing holds back.
     */
    private void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.settings_v4_iv_back);
        backButton.setOnClickListener(this);
        saveText = (TextView) this.findViewById(R.id.settings_v4_tv_save);
        saveText.setOnClickListener(this);
        // Only an outside touch is blocked from dismissing it; cancellation is otherwise left at
        // the dialog default.
        savingDialog= new ProgressDialog(this);
        savingDialog.setTitle(getString(R.string.settings));
        savingDialog.setMessage(getString(R.string.saving));
        savingDialog.setIndeterminate(true);
        savingDialog.setCanceledOnTouchOutside(false);
        ibeaconSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_ibeacon);
        ibeaconSwitch.setOnCheckedChangeListener(this);
        uuidLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_uuid);
        uuidLayout.setOnClickListener(this);
        uuidText = (TextView) findViewById(R.id.settings_v4_tv_uuid);
        majorLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_major);
        majorLayout.setOnClickListener(this);
        majorText = (TextView) findViewById(R.id.settings_v4_tv_major);
        minorLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_minor);
        minorLayout.setOnClickListener(this);
        minorText = (TextView) findViewById(R.id.settings_v4_tv_minor);
        powerLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_power);
        powerLayout.setOnClickListener(this);
        powerText = (TextView) findViewById(R.id.settings_v4_tv_power);
        advIntervalLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_adv_interval);
        advIntervalLayout.setOnClickListener(this);
        advIntervalText = (TextView) findViewById(R.id.settings_v4_tv_adv_interval);
        energySavingLayout = (LinearLayout) findViewById(R.id.settings_v4_ll_energy_saving_mode);
        energySavingSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_energy_saving_mode);
        energySavingSwitch.setOnCheckedChangeListener(this);
        aliBeaconSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_alibeacon);
        aliBeaconSwitch.setOnCheckedChangeListener(this);
        backgroundEnhancementSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_background_enhancement);
        backgroundEnhancementSwitch.setOnCheckedChangeListener(this);
        passwordSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_password);
        passwordSwitch.setOnCheckedChangeListener(this);
        changePasswordLayout = (LinearLayout) findViewById(R.id.settings_v4_rl_change_password);
        changePasswordLayout.setOnClickListener(this);
        broadcastKeyLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_broadcast_key);
        broadcastKeyLayout.setOnClickListener(this);
        broadcastKeyText = (TextView) findViewById(R.id.settings_v4_tv_broadcast_key);
        tempIntervalLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_temp_interval);
        tempIntervalLayout.setOnClickListener(this);
        tempIntervalText = (TextView) findViewById(R.id.settings_v4_tv_temp_interval);
        lightIntervalLayout = (LinearLayout) findViewById(R.id.settings_v4_ll_light_interval);
        lightIntervalLayout.setOnClickListener(this);
        lightIntervalText = (TextView) findViewById(R.id.settings_v4_tv_light_interval);
        accelerLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_acceler);
        accelerLayout.setOnClickListener(this);
        accelerText = (TextView) findViewById(R.id.settings_v4_tv_acceler);
        resetAccelerCountLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_reset_acceler_count);
        resetAccelerCountLayout.setOnClickListener(this);
        accelerCountText = (TextView) findViewById(R.id.settings_v4_tv_acceler_count);
        resetToFactoryLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_reset_to_factory);
        resetToFactoryLayout.setOnClickListener(this);
        uidSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_uid);
        uidSwitch.setOnCheckedChangeListener(this);
        uidLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_uid);
        uidLayout.setOnClickListener(this);
        uidText = (TextView) findViewById(R.id.settings_v4_tv_uid);
        urlSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_url);
        urlSwitch.setOnCheckedChangeListener(this);
        urlLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_url);
        urlLayout.setOnClickListener(this);
        urlText = (TextView) findViewById(R.id.settings_v4_tv_url);
        tlmSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_tlm);
        tlmSwitch.setOnCheckedChangeListener(this);
        tlmIntervalLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_tlm_interval);
        tlmIntervalLayout.setOnClickListener(this);
        tlmIntervalText = (TextView) findViewById(R.id.settings_v4_tv_tlm_interval);
        // Bound here so eidSwitch exists before checkEidSupport or any EID handler runs. For
        // beacons without EID support the panel is hidden and the switch gets no listener.
        bindEidPanel(beacon);
        flashLedLayout = (LinearLayout) findViewById(R.id.settings_v4_ll_flash_led);
        flashLedLayout.setOnClickListener(this);
        measuredRssiLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_measured_rssi);
        measuredRssiLayout.setOnClickListener(this);
        measuredRssiText = (TextView) findViewById(R.id.settings_v4_tv_measured_rssi);
        shakingSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_shaking);
        shakingSwitch.setOnCheckedChangeListener(this);

        if (ibeaconEnabled) {
            ibeaconSwitch.setChecked(true);
        } else {
            ibeaconSwitch.setChecked(false);
        }
        uuidText.setText(proximityUuid);
        majorText.setText(String.format("0x%04X", major));
        minorText.setText(String.format("0x%04X", minor));

        // Labels are picked by enum ordinal, the same index that the choice dialogs return to
        // onInputConfirmed.
        powerText.setText(powerLabels[transmitPower.ordinal()]);
        advIntervalText.setText(advIntervalLabels[advertisingInterval.ordinal()]);

        // The energy-saving row, like the light-interval row below, is shown only for model B0.
        if (beacon.getHardwareModelName().equals("B0")) {
            energySavingLayout.setVisibility(View.VISIBLE);
        } else {
            energySavingLayout.setVisibility(View.GONE);
        }
        if (energySavingEnabled) {
            energySavingSwitch.setChecked(true);
        } else {
            energySavingSwitch.setChecked(false);
        }
        if (aliBeaconEnabled) {
            aliBeaconSwitch.setChecked(true);
        } else {
            aliBeaconSwitch.setChecked(false);
        }
        if (backgroundEnhancementEnabled) {
            backgroundEnhancementSwitch.setChecked(true);
        } else {
            backgroundEnhancementSwitch.setChecked(false);
        }
        if (passwordEnabled) {
            passwordSwitch.setChecked(true);
            changePasswordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordSwitch.setChecked(false);
            changePasswordLayout.setVisibility(View.GONE);
        }

        // Only whether a broadcast key is set is shown, never the key itself.
        if (secretEnabled) {
            broadcastKeyText.setText(getString(R.string.enabled));
        } else {
            broadcastKeyText.setText(getString(R.string.disabled));
        }

        if (eddystoneUidEnabled) {
            uidSwitch.setChecked(true);
        } else {
            uidSwitch.setChecked(false);
        }
        uidText.setText(eddystoneUid);

        if (eddystoneUrlEnabled) {
            urlSwitch.setChecked(true);
        } else {
            urlSwitch.setChecked(false);
        }
        urlText.setText(eddystoneUrl);

        // Same rule as the TLM switch handler. TLM is shown on, and saved on, only when UID, URL
        // or EID is also on, whatever the beacon reports.
        if (eddystoneTlmEnabled && (eddystoneUidEnabled | eddystoneUrlEnabled | eidEnabled)) {
            tlmSwitch.setChecked(true);
        } else {
            tlmSwitch.setChecked(false);
            eddystoneTlmEnabled = false;
        }
        tlmIntervalText.setText(tlmIntervalLabels[tlmInterval.ordinal()]);

        // An interval not in indexForInterval's table falls to index 0, the first label.
        tempIntervalText.setText(tempLabels[indexForInterval(tempSamplingInterval)]);
        if (beacon.getHardwareModelName().equals("B0")) {
            lightIntervalLayout.setVisibility(View.VISIBLE);
        } else {
            lightIntervalLayout.setVisibility(View.GONE);
        }
        lightIntervalText.setText(tempLabels[indexForInterval(lightSamplingInterval)]);
        accelerText.setText(accelerLabels[accelerSensitivity.ordinal()]);
        // A count of 65535 is displayed as 0; any other count is shown unchanged.
        if (beacon.getAccelerometerCount() == 65535) {
            accelerCountText.setText("0");
        } else {
            accelerCountText.setText(beacon.getAccelerometerCount() + "");
        }

        // Models C1 and C8 hide both the accelerometer sensitivity row and the count-reset row.
        if (beacon.getHardwareModelName().equals("C1") || beacon.getHardwareModelName().equals("C8")) {
            accelerLayout.setVisibility(View.GONE);
            resetAccelerCountLayout.setVisibility(View.GONE);
        } else {
            accelerLayout.setVisibility(View.VISIBLE);
            resetAccelerCountLayout.setVisibility(View.VISIBLE);
        }

        // Shows the beacon's own measured power, not the measuredPower field, which stays null
        // until it is edited.
        measuredRssiText.setText(String.valueOf(beacon.getMeasuredPower()));

        scanConfigLayout = (RelativeLayout) findViewById(R.id.setting_rl_scan_config);
        scanConfigLayout.setOnClickListener(this);

        if (shakingEnabled) {
            shakingSwitch.setChecked(true);
        } else {
            shakingSwitch.setChecked(false);
        }
    }

    /**
     * Asks before switching to Eddystone-only. OK hands off to EddystoneOnlyOnClickListener with
     * this activity, and cancel does nothing.
     */
    private void confirmEddystoneOnly()
    {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings))
                .setMessage("Are you sure to switch to standard Eddystone." +
                        "If yes, you need to set the beacon with the official Eddystone tool")
                .setPositiveButton(android.R.string.ok, new
                        EddystoneOnlyOnClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes a configuration that carries only the Eddystone-only flag. Its result goes to
     * ConnectionWriteCallback rather than the callbacks used by the other writes.
     */
    final void writeEddystoneOnly()
    {
        BeaconConfiguration beaconConfig = new
                BeaconConfiguration.Builder().setEddystoneOnly(true).build();
        app.beaconConnectionV4.writeBeaconConfiguration(beaconConfig, new
                ConnectionWriteCallback(this));
    }

    /**
     * Sends all editable fields in one configuration, so an unchanged field is rewritten with the
     * value it was loaded with. Password, broadcast key and measured power are added only when
     * edited, as the field rules describe. The saving dialog is shown before the write, and the
     * result goes to WriteResultCallback.
     */
    private void saveSettings() {
        savingDialog.show();
        BeaconConfiguration.Builder builder = new BeaconConfiguration.Builder();
        builder.setTransmiPower(transmitPower)
                .setAdvertisingInterval(advertisingInterval)
                .setIBeaconEnabled(ibeaconEnabled)
                .setProximityUUID(proximityUuid)
                .setMajor(major)
                .setMinor(minor)
                .setBackgroundEnhancementEnabled(backgroundEnhancementEnabled)
                .setTemperatureSamplingInterval(tempSamplingInterval)
                .setLightSamplingInterval(lightSamplingInterval)
                .setAccelerometerSensitivity(accelerSensitivity)
                .setEddystoneUIDEnabled(eddystoneUidEnabled)
                .setEddystoneURLEnabled(eddystoneUrlEnabled)
                .setEddystoneTLMEnabled(eddystoneTlmEnabled)
                .setEddystoneUID(eddystoneUid)
                .setEddystoneURL(eddystoneUrl)
                .setEnergySavingMode(energySavingMode)
                .setEddystoneTLMInterval(tlmInterval)
                .setAliBeaconEnabled(aliBeaconEnabled)
                .setShakingEnabled(shakingEnabled);

        // Example: never edited gives "" and no setPassword call; switched off gives
        // setPassword(null); typing abc gives setPassword("abc").
        if (password == null || (password != null && !password.equals(""))) {
            builder.setPassword(password);
        }

        // Choosing the disabled entry gives null, which is sent; an untouched "" is not sent.
        if (broadcastKey == null || (broadcastKey != null && !broadcastKey.equals(""))) {
            builder.setBroadcastKey(broadcastKey);
        }

        if (measuredPower != null) {
            builder.setMeasuredPower(measuredPower);
        }

        BeaconConfiguration beaconConfig = builder.build();
        app.beaconConnectionV4.writeBeaconConfiguration(beaconConfig,
                new WriteResultCallback(this));
    }

    /**
     * TLM may stay on only while UID, URL or EID is on. The switch handlers and the request-0
     * result use this check to turn TLM off.
     */
    private boolean hasAnyUidUrlOrEid()
    {
        return eddystoneUidEnabled || eddystoneUrlEnabled || eidEnabled;
    }

    /**
     * Turns a chooser index into milliseconds: 0→0, 1→1000, 2→2000, 3→5000, 4→10000, 5→30000,
     * 6→60000, and any other index gives -1. Index 0 pairs with the first label in tempLabels.
     */
    public int intervalForIndex(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1000;
            case 2:
                return 2000;
            case 3:
                return 5000;
            case 4:
                return 10000;
            case 5:
                return 30000;
            case 6:
                return 60000;
            default:
                return -1;
        }
    }

    /**
     * The listener is attached after setChecked, so showing the beacon's EID state does not start
     * the EID flow.
     */
    void bindEidPanel(Beacon beacon) {
        // sanity check
        if (beacon == null) {
            return;
        }

        eidPanel = (LinearLayout) findViewById(R.id.settings_v4_ll_eid_pannel);
        eidOnlyLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_eid_only);
        eidOnlyLayout.setOnClickListener(this);
        eidLayout = (RelativeLayout) findViewById(R.id.settings_v4_rl_eid);
        eidSwitch = (SwitchCompat) findViewById(R.id.settings_v4_sc_eid);

        // show the Eddystone-EID panel if the beacon supports EID
        if (VersionUtils.isSupportEID(beacon)) {
            eidPanel.setVisibility(View.VISIBLE);
            eidSwitch.setChecked(beacon.isEddystoneEIDEnable());
            eidSwitch.setOnCheckedChangeListener(this);
        } else {
            eidPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling the password dialog backs out of enabling protection. The switch goes off,
     * password becomes null so saveSettings sends null, and the change-password row is hidden.
     * Unchecking the switch also runs its own handler, which repeats the same reset.
     */
    @Override
    public void onDialogCancelled(String tag) {
        if (tag.equals("SETTINGS_PASSWORD")) {
            passwordSwitch.setChecked(false);
            password = null;
            changePasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a confirmed dialog value, chosen by the tag that onClick or onCheckedChanged used to
     * show the dialog. Each branch updates the field that saveSettings sends, the row's label, and
     * changedValues. Choice dialogs return an INDEX that serves as both the enum ordinal and the
     * label index.
     */
    @Override
    public void onInputConfirmed(String tag, Bundle args) {
        if (tag.equals("SETTINGS_UUID")) {
            proximityUuid = args.getString("uuid");
            uuidText.setText(proximityUuid);
            changedValues.put(tag, proximityUuid);
        } else if (tag.equals("SETTINGS_MAJOR")) {
            int newValue = args.getInt("value");
            major = newValue;
            majorText.setText(String.format("0x%04X", newValue));
            changedValues.put(tag, newValue);
        } else if (tag.equals("SETTINGS_MINOR")) {
            int newValue = args.getInt("value");
            minor = newValue;
            minorText.setText(String.format("0x%04X", newValue));
            changedValues.put(tag, newValue);
        } else if (tag.equals("SETTINGS_POWER")) {
            // Example: index 3 selects TransmitPower.values()[3] and shows powerLabels[3].
            int index = args.getInt("INDEX");
            transmitPower = TransmitPower.values()[index];
            powerText.setText(powerLabels[index]);
            changedValues.put(tag, transmitPower);
        } else if (tag.equals("SETTINGS_ADV_INTERVAL")) {
            int index = args.getInt("INDEX");
            advertisingInterval = AdvertisingInterval.values()[index];
            advIntervalText.setText(advIntervalLabels[index]);
            changedValues.put(tag, advertisingInterval);
        } else if (tag.equals("SETTINGS_PASSWORD")) {
            // A null PASSWORD from the first-time dialog is handled like a cancel: protection goes
            // off and the row is hidden.
            String newPassword = args.getString("PASSWORD");
            if (newPassword == null) {
                passwordSwitch.setChecked(false);
                password = null;
                changePasswordLayout.setVisibility(View.GONE);
            } else {
                password = newPassword;
                changePasswordLayout.setVisibility(View.VISIBLE);
            }
            changedValues.put(tag, newPassword);
        } else if (tag.equals("SETTINGS_CHANGE_PASSWORD")) {
            password = args.getString("PASSWORD");
            changedValues.put(tag, password);
        } else if (tag.equals("SETTINGS_BROADCAST_KEY")) {
            // Index 0 is the disabled entry. An index n above 0 picks the key at n-1 in
            // secureKeyDao.loadAll(), so index 2 reads keys.get(1).
            int index = args.getInt("INDEX");
            if (index == 0) {
                broadcastKeyText.setText(getString(R.string.disabled));
                broadcastKey = null;
            } else {
                List<SecureKey> keys = app.secureKeyDao.loadAll();
                broadcastKey = keys.get(--index).getKey();
                broadcastKeyText.setText(getString(R.string.enabled));
            }
            changedValues.put(tag, broadcastKey);
        } else if (tag.equals("SETTINGS_UID")) {
            String value = args.getString("INPUT");
            eddystoneUid = value;
            // While EID is on, the UID is edited without touching savedEddystoneUid, so the UID
            // from before EID can still be restored.
            if (!eidEnabled) {
                savedEddystoneUid = value;
            }
            uidText.setText(value);
            changedValues.put(tag, value);
        } else if (tag.equals("SETTINGS_URL")) {
            String value = args.getString("INPUT");
            eddystoneUrl = value;
            urlText.setText(eddystoneUrl);
            changedValues.put(tag, value);
        } else if (tag.equals("SETTINGS_TLM_INTERVAL")) {
            int index = args.getInt("INDEX");
            tlmInterval = EddystoneTLMInterval.values()[index];
            tlmIntervalText.setText(tlmIntervalLabels[index]);
            changedValues.put(tag, tlmInterval);
        } else if (tag.equals("SETTINGS_TEMP_INTERVAL")) {
            // Example: index 3 becomes 5000 ms and shows tempLabels[3].
            int index = args.getInt("INDEX");
            tempSamplingInterval = intervalForIndex(index);
            tempIntervalText.setText(tempLabels[index]);
            changedValues.put(tag, tempSamplingInterval);
        } else if (tag.equals("SETTINGS_LIGHT_INTERVAL")) {
            int index = args.getInt("INDEX");
            // The light interval reuses tempLabels and the same index-to-milliseconds table.
            lightSamplingInterval = intervalForIndex(index);
            lightIntervalText.setText(tempLabels[index]);
            changedValues.put(tag, lightSamplingInterval);
        } else if (tag.equals("SETTINGS_ACCELER")) {
            int index = args.getInt("INDEX");
            accelerSensitivity = AccelerometerSensitivity.values()[index];
            accelerText.setText(accelerLabels[index]);
            changedValues.put(tag, accelerSensitivity);
        } else if (tag.equals("SETTINGS_MEASURED_RSSI")) {
            String value = args.getString("INPUT");
            // The input must parse as a decimal integer such as -59. On bad input, measuredPower
            // and the label keep their old values.
            try {
                measuredPower = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            measuredRssiText.setText(value);
            changedValues.put(tag, value);
        }
    }

    /**
     * Shows the UID that the EID change will use. OK passes that UID and the target state to
     * StartProjectsOnClickListener, and cancel goes to RevertEidSwitchListener.
     */
    void showEidDialog(final boolean enabled, String uid)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_eid, null);
        ((TextView) dialogView.findViewById(R.id.dialog_eid_uid)).setText(uid);
        builder.setTitle(R.string.settings).setView(dialogView).setPositiveButton(android.R.string
                .ok, new StartProjectsOnClickListener(this, uid, enabled)).setNegativeButton(android.R.string.cancel, new
                RevertEidSwitchListener(this));

        builder.show();
    }

    /**
     * Sync the eid switch UI status with that of the Beacon.
     */
    void syncEidSwitch(Beacon beacon)
    {
        // sanity check
        if (beacon == null) {
            return;
        }

        // suppressEidListener is set only on a real mismatch, because setChecked with the same
        // state fires no callback and would leave the flag set.
        if (eidSwitch.isChecked() != beacon.isEddystoneEIDEnable()) {
            suppressEidListener = true;
            eidSwitch.setChecked(beacon.isEddystoneEIDEnable());
        }
    }

    /**
     * Process activity results.
     * @param requestCode Request code of the activity
     * @param resultCode  Result code of the activity
     * @param data        Data as intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 0 carries the outcome of an EID change. Cancel puts the switch back to
            // eidEnabled without re-running the EID flow. Success restores the UID saved before
            // EID, takes the new EID state from the ACTION extra, and turns TLM off if nothing
            // else can carry it. After loading, this is the only place eidEnabled changes.
            case 0:
                if (resultCode == Activity.RESULT_CANCELED) {
                    suppressEidListener = true;
                    eidSwitch.setChecked(eidEnabled);
                } else {
                    eddystoneUid = savedEddystoneUid;
                    uidText.setText(savedEddystoneUid);
                    eidEnabled = data.getBooleanExtra("ACTION", false);
                    if (!eidEnabled && !hasAnyUidUrlOrEid()) {
                        tlmSwitch.setChecked(false);
                    }
                }
                break;
            case 1000:
                // The picked account is stored under the same settingsPrefs key that
                // checkEidSupport reads, so later visits skip the picker. Then app.proximityBeacon
                // is built for it and AuthTokenTask starts. A cancelled pick resets the EID switch
                // to the beacon's state.
                if (resultCode == Activity.RESULT_OK) {
                    // Get the name of the selected account, save it to the
                    // preference and
                    // initialize the Proximity Beacon service.
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    SharedPreferences.Editor editor = app.settingsPrefs.edit();
                    editor.putString("accountName", accountName);
                    editor.apply();

                    app.proximityBeacon = app.getProximityBeacon(accountName);

                    new AuthTokenTask(this, accountName).execute();
                } else {
                    syncEidSwitch(beacon);
                    Toast.makeText(this, R.string.tips_select_google_account, Toast.LENGTH_SHORT).show();
                }
                break;
            // Matches the request code used to start CaptureActivity in onClick. The scanned text
            // arrives in ZXING_RESULT, and a null data intent is ignored.
            case 102:
                if (data != null) {
                    handleScanResult(data.getStringExtra("ZXING_RESULT"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors each switch into its field; only saveSettings sends these fields to the beacon.
     * Programmatic setChecked calls come through here too, which is how turning off UID, URL or
     * EID also switches off TLM.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_v4_sc_ibeacon:
                if (isChecked) {
                    ibeaconEnabled = true;
                } else {
                    ibeaconEnabled = false;
                }
                break;
            case R.id.settings_v4_sc_energy_saving_mode:
                if (isChecked) {
                    energySavingEnabled = true;
                    energySavingMode = EnergySavingMode.LIGHT_SENSOR;
                } else {
                    energySavingEnabled = false;
                    energySavingMode = EnergySavingMode.DISABLED;
                }
                break;
            case R.id.settings_v4_sc_alibeacon:
                if (isChecked) {
                    aliBeaconEnabled = true;
                } else {
                    aliBeaconEnabled = false;
                }
                break;
            case R.id.settings_v4_sc_background_enhancement:
                if (isChecked) {
                    backgroundEnhancementEnabled = true;
                } else {
                    backgroundEnhancementEnabled = false;
                }
                break;
            // Turning protection on leaves the final state to the password dialog's result.
            // Turning it off sets password to null, so the next save sends null.
            case R.id.settings_v4_sc_password:
                if (!initializing) {
                    if (isChecked) {
                        passwordEnabled = true;
                        PasswordDialogFragment.newInstance().show(getFragmentManager(),
                                "SETTINGS_PASSWORD");
                    } else {
                        passwordEnabled = false;
                        password = null;
                        changePasswordLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // Turning UID off drops TLM when URL and EID are off too. Unchecking the TLM switch
            // re-enters this method and clears eddystoneTlmEnabled.
            case R.id.settings_v4_sc_uid:
                if (isChecked) {
                    eddystoneUidEnabled = true;
                } else {
                    eddystoneUidEnabled = false;
                    if (!hasAnyUidUrlOrEid()) {
                        tlmSwitch.setChecked(false);
                    }
                }
                break;
            case R.id.settings_v4_sc_url:
                if (isChecked) {
                    eddystoneUrlEnabled = true;
                } else {
                    eddystoneUrlEnabled = false;
                    if (!hasAnyUidUrlOrEid()) {
                        tlmSwitch.setChecked(false);
                    }
                }
                break;
            // Refusing TLM unchecks the switch again, which re-enters this method with isChecked
            // false. Example: with UID, URL and EID all off, turning TLM on makes the switch snap
            // back, and a toast asks for UID, URL or EID first.
            case R.id.settings_v4_sc_tlm:
                if (isChecked) {
                    if (!hasAnyUidUrlOrEid()) {
                        tlmSwitch.setChecked(false);
                        Toast.makeText(this, getString(R.string.open_uid_url_eid_first), Toast.LENGTH_SHORT).show();
                    } else {
                        eddystoneTlmEnabled = true;
                    }
                } else {
                    eddystoneTlmEnabled = false;
                }
                break;
            case R.id.settings_v4_sc_eid:
                // The flag swallows exactly one callback caused by a programmatic change. The EID
                // state is not stored here; eidEnabled changes when the request-0 result arrives.
                if (suppressEidListener) {
                    suppressEidListener = false;
                    break;
                }
                if (!isChecked && !hasAnyUidUrlOrEid()) {
                    tlmSwitch.setChecked(false);
                }
                handleEidToggle(isChecked, beacon);
                break;
            case R.id.settings_v4_sc_shaking:
                if (isChecked) {
                    shakingEnabled = true;
                } else {
                    shakingEnabled = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends each tapped row to its editor. Dialog fragments are shown with a tag that names the
     * setting, and onInputConfirmed uses that tag to apply the result. Choice dialogs open on the
     * currently selected index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_v4_iv_back:
                // Disconnects before finishing. onDestroy disconnects as well, which covers
                // leaving the screen without this button.
                app.beaconConnectionV4.disconnect();
                finish();
                break;
            case R.id.settings_v4_tv_save:
                saveSettings();
                break;
            case R.id.settings_v4_rl_uuid:
                UuidDialogFragment.newInstance(proximityUuid).show(getFragmentManager(),
                        "SETTINGS_UUID");
                break;
            case R.id.settings_v4_rl_major:
                IntInputDialogFragment.newInstance(major).show(getFragmentManager(),
                        "SETTINGS_MAJOR");
                break;
            case R.id.settings_v4_rl_minor:
                IntInputDialogFragment.newInstance(minor).show(getFragmentManager(),
                        "SETTINGS_MINOR");
                break;
            case R.id.settings_v4_rl_power:
                SettingsChoiceDialogFragment.newInstance(beacon, powerLabels, transmitPower.ordinal()).show(
                        getFragmentManager(), "SETTINGS_POWER");
                break;
            case R.id.settings_v4_rl_adv_interval:
                SettingsChoiceDialogFragment.newInstance(beacon, advIntervalLabels, advertisingInterval.ordinal()).show(
                        getFragmentManager(), "SETTINGS_ADV_INTERVAL");
                break;
            case R.id.settings_v4_rl_change_password:
                PasswordDialogFragment.newInstance().show(getFragmentManager(),
                        "SETTINGS_CHANGE_PASSWORD");
                break;
            case R.id.settings_v4_rl_broadcast_key:
                // The broadcast-key chooser always opens on entry 0, whatever key is set.
                SettingsChoiceDialogFragment.newInstance(beacon, broadcastKeys, 0).show(
                        getFragmentManager(), "SETTINGS_BROADCAST_KEY");
                break;
            case R.id.settings_v4_rl_temp_interval:
                SettingsChoiceDialogFragment.newInstance(beacon, tempLabels, indexForInterval(tempSamplingInterval)).show(
                        getFragmentManager(), "SETTINGS_TEMP_INTERVAL");
                break;
            case R.id.settings_v4_ll_light_interval:
                SettingsChoiceDialogFragment.newInstance(beacon, tempLabels, indexForInterval(lightSamplingInterval)).show(
                        getFragmentManager(), "SETTINGS_LIGHT_INTERVAL");
                break;
            case R.id.settings_v4_rl_acceler:
                SettingsChoiceDialogFragment.newInstance(beacon, accelerLabels, accelerSensitivity.ordinal()).show(
                        getFragmentManager(), "SETTINGS_ACCELER");
                break;
            case R.id.settings_v4_rl_uid:
                InputDialogFragment.newInstance(eddystoneUid).show(getFragmentManager(),
                        "SETTINGS_UID");
                break;
            case R.id.settings_v4_rl_url:
                InputDialogFragment.newInstance(eddystoneUrl).show(getFragmentManager(),
                        "SETTINGS_URL");
                break;
            case R.id.settings_v4_rl_tlm_interval:
                SettingsChoiceDialogFragment.newInstance(beacon, tlmIntervalLabels, tlmInterval.ordinal()).show(
                        getFragmentManager(), "SETTINGS_TLM_INTERVAL");
                break;
            case R.id.settings_v4_rl_eid_only:
                confirmEddystoneOnly();
                break;
            case R.id.settings_v4_rl_reset_to_factory:
                // Factory reset, LED flash and counter reset each run only from the positive
                // button's listener, which is given this activity; the negative button just closes
                // the dialog.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.setting_restore_factory_settings))
                        .setPositiveButton(getString(R.string.confirm), new ResetFactoryOnClickListener(this))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create()
                        .show();
                break;
            case R.id.settings_v4_ll_flash_led:
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.flash_light))
                        .setPositiveButton(getString(R.string.confirm), new FlashLightOnClickListener(this))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create()
                        .show();
                break;
            case R.id.settings_v4_rl_measured_rssi:
                // Prefills the input with the beacon's reported measured power.
                InputDialogFragment.newInstance(String.valueOf(beacon.getMeasuredPower())).show(getFragmentManager(),
                        "SETTINGS_MEASURED_RSSI");
                break;
            case R.id.settings_v4_rl_reset_acceler_count:
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.setting_text_reset_moving_times))
                        .setPositiveButton(getString(R.string.confirm), new ResetAcceleratorOnClickListener(this))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create()
                        .show();
                break;
            case R.id.setting_rl_scan_config:
                Intent intent = new Intent(this, CaptureActivity.class);
                // 102 is passed both as an extra and as the request code; onActivityResult reads
                // the scan under that code.
                intent.putExtra("ZXING_REQUEST_CODE", 102);
                startActivityForResult(intent, 102);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_v4);

        initialize();

        // Cleared only after initialize has bound and checked every switch, so from here on
        // password toggles are treated as user actions.
        initializing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the beacon connection when the screen is destroyed.
        app.beaconConnectionV4.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so keys added elsewhere appear in the broadcast-key chooser.
        broadcastKeys = app.getAvailableKeyNames().toArray(new String[0]);
    }

    @Override
    public void onUpdateAccelerometerCount(Beacon beacon, int value) {
        // The count is posted through runOnUiThread to ShowValueRunnable, so the view is updated
        // on the main thread whatever thread delivers the callback.
        runOnUiThread(new ShowValueRunnable(this, value));
    }

    @Override
    public void onUpdateTemperatureData(Beacon beacon, Integer value) {}
    @Override
    public void onUpdateLightData(Beacon beacon, Double value) {}
    @Override
    public void onUpdateMovingState(Beacon beacon, Beacon.MovingState state) {}
}
