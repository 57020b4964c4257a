/*
 * Lets the user view and change the settings of one connected beacon through the connection held
 * by the application object. On creation it reads the Beacon from the launching intent. It shows
 * or hides rows by hardware model and firmware version, then fills them from the beacon and from
 * the application's cached base, sensor and secure-broadcast settings. A row click opens a child
 * editor with startActivityForResult, shows a confirm dialog whose listener calls one of the
 * toggle methods, or sends a command through beaconConnection; while a password is enabled, edits
 * wait for awaitingWritePermission. Beacon callbacks store the newest Beacon and post handler
 * messages or UI tasks that refresh the rows and show toasts or dialogs. A scanned QR config is
 * parsed into a UUID and major/minor and written as one counted batch.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.zxing.lib.CaptureActivity;
import com.midarel.beacon.kit.BaseSettings;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beacon.kit.SensorSettings;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.bean.WeChatExp;
import com.midarel.beaconconfig.db.SecureKey;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for one connected beacon. It registers with MidarelConfigApplication under
 * listener key 200 and receives the beacon callbacks. Results reach the UI either through handler,
 * which is created on the main thread, or through runOnUiThread.
 */
public class SettingsActivity extends Activity implements Handler.Callback, View.OnClickListener,
		MidarelConfigApplication.BeaconEventListener {
	private static final String TAG = "SettingsActivity";

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, so each must
	 * stay distinct; 301 and 313 to 317 sit out of numeric order but are still unique.
	 */
	private static final int REQUEST_CODE_SCAN_CONFIG = 102;
	private static final int REQUEST_CODE_SETTING_UUID = 302;
	private static final int REQUEST_CODE_SETTING_MAJOR = 303;
	private static final int REQUEST_CODE_SETTING_MINOR = 304;
	private static final int REQUEST_CODE_SETTING_POWER = 305;
	private static final int REQUEST_CODE_SETTING_BRIGHTNESS = 306;
	private static final int REQUEST_CODE_SETTING_RATE = 307;
	private static final int REQUEST_CODE_SETTING_TEMP = 308;
	private static final int REQUEST_CODE_SETTING_ENABLE_PASSWD = 309;
	private static final int REQUEST_CODE_SETTING_MODIFY_PASSWORD = 310;
	private static final int REQUEST_CODE_SETTING_SPEED = 301;
	private static final int REQUEST_CODE_SETTING_SETTING_KEY = 314;
	private static final int REQUEST_CODE_SETTING_SECURE_BROADCAST = 313;
	private static final int REQUEST_CODE_SETTING_SECOND_UUID = 315;
	private static final int REQUEST_CODE_SETTING_SECOND_MAJOR = 316;
	private static final int REQUEST_CODE_SETTING_SECOND_MINOR = 317;

	/**
	 * Equals Activity.RESULT_OK (-1), so a child editor that finishes with the standard OK result
	 * counts as a success in onActivityResult.
	 */
	private static final int RESULT_CODE_SCAN_CONFIG_SUCCESS = -1;
	/**
	 * A child that returns this result code makes onActivityResult call finish, which also
	 * unregisters the beacon listener.
	 */
	private static final int RESULT_CODE_ILLEGAL_BEACON = 312;

	/**
	 * Intent extra keys shared with the child editor activities. EXTRA_NAME_BEACON carries the
	 * Parcelable Beacon into this screen and into each editor, and brings the updated Beacon back
	 * in the editors' result data.
	 */
	private static final String EXTRA_NAME_BEACON = "extra_name_beacon";
	private static final String EXTRA_NAME_UUID = "extra_name_uuid";
	private static final String EXTRA_NAME_MAJOR = "extra_name_major";
	private static final String EXTRA_NAME_MINOR = "extra_name_minor";

	private static final String EXTRA_NAME_SECOND_UUID = "extra_name_second_uuid";
	private static final String EXTRA_NAME_SECOND_MAJOR = "extra_name_second_major";
	private static final String EXTRA_NAME_SECOND_MINOR = "extra_name_second_minor";

	/**
	 * Handler message codes dispatched in handleMessage. They only need to be distinct from each
	 * other; 102 also appears as a request code, but the two live in separate spaces.
	 */
	private static final int MSG_WRITE_SUCC = 111;
	private static final int MSG_UPDATEVIEW = 102;
	private static final int MSG_RESTORE_FACTORY_SETTING = 116;
	private static final int MSG_WRITE_BASESETTING_FAIL_DIALOG = 122;
	private static final int MSG_RESET_ACCELEROMETER_FAIL_DIALOG = 123;
	private static final int MSG_RESTORE_FACTORY_SETTING_FAIL_DIALOG = 124;
	private static final int MSG_WRITE_PASSWORD_FAIL_DIALOG = 127;
	private static final int MSG_SHOW_SAVE_SUCC = 128;
	private static final int MSG_RESET_ACCELEROMETER_SUCC_DIALOG = 129;
	private static final int MSG_UPDATE_MOVING_STATE_VIEW = 130;
	private static final int MSG_RESET_ACCELEROMETER_COUNT = 131;

	private static final int MSG_PASSWORD_ENABLED = 113;
	private static final int MSG_PASSWORD_DISABLED = 114;
	private static final int MSG_DISCONNECT_TRANSFOR_SCAN_ACTIVITY_DIALOG = 99;
	private static final int MSG_DISCONNECT = 101;
	private static final int MSG_REINPUT = 117;
	private static final int MSG_PASSWD_CORRECT = 126;
	private static final int MSG_RESET_ACCELEROMETER_COUNT_CONFIRM_DIALOG = 110;
	ImageView ibeaconDivider;
	LinearLayout ibeaconDetailsLayout;
	private RelativeLayout ibeaconFunctionLayout;
	private RelativeLayout secIbeaconFunctionLayout;
	ImageView secIbeaconDivider;
	LinearLayout secIbeaconDetailsLayout;
	private RelativeLayout secUuidLayout;
	private RelativeLayout secMajorLayout;
	private RelativeLayout secMinorLayout;
	private RelativeLayout secureBroadcastLayout;
	private LinearLayout preventSquattersLayout;
	private RelativeLayout enablePasswdLayout;

	private ImageView backButton;

	private RelativeLayout uuidLayout;
	private RelativeLayout majorLayout;
	private RelativeLayout minorLayout;
	private RelativeLayout powerLayout;
	private RelativeLayout rateLayout;
	private RelativeLayout tempLayout;
	private RelativeLayout resetMovingTimesLayout;
	TextView ibeaconStateText;
	TextView secIbeaconStateText;
	private TextView secureBroadcastText;
	private LinearLayout modifyPasswordLayout;
	private LinearLayout brightnessLayout;
	private LinearLayout savingEnergyLayout;
	private LinearLayout alibeaconLayout;
	private LinearLayout backgroundEnhancementLayout;
	private LinearLayout firmwareUpdateLayout;

	private LinearLayout sensorSettingLayout;
	private LinearLayout flashLightLayout;
	private RelativeLayout scanConfigLayout;
	private RelativeLayout speedLayout;
	/**
	 * Batch state for writeMajorMinorAndUuid. While writing is true, the two write callbacks add
	 * each result to successCount or failCount and compare the sum with expectedResults, which is
	 * 0, 1 or 2.
	 */
	Boolean writing = false;
	int successCount;
	int failCount;
	int expectedResults;

	private RelativeLayout restoreFactoryLayout;
	private TextView uuidText;
	private TextView majorText;
	private TextView minorText;
	private TextView powerText;
	private TextView rateText;
	private TextView tempText;
	private TextView brightnessText;
	private TextView speedText;
	private TextView resetMovingTimesText;
	TextView alibeaconStateText;
	TextView backgroundEnhancementStateText;
	private TextView savingEnergyText;
	private TextView passwordStateText;
	private RelativeLayout settingKeyLayout;
	TextView settingKeyText;
	/**
	 * Loaded from the application's secureKeyDao when a setting-key result arrives for firmware
	 * 3.0 or 3.1.
	 */
	List<SecureKey> broadcastKeys;
	/**
	 * checkedIndex is the index the setting-key picker returns; lastCheckedIndex is the index
	 * onClick sent to it. onActivityResult writes to the beacon only when the two differ.
	 */
	int checkedIndex;
	private int lastCheckedIndex;
	/**
	 * Labels passed to SettingCheckListActivity as check_string. power, rate, speed and rotation
	 * are keyed by enum ordinal; temp and brightness are keyed by the raw sampling-interval values
	 * that updateTempText and updateBrightnessText switch on.
	 */
	private SparseArray<String> tempLabels = new SparseArray<>();
	private SparseArray<String> brightnessLabels = new SparseArray<>();
	private SparseArray<String> powerLabels = new SparseArray<>();
	private SparseArray<String> rateLabels = new SparseArray<>();
	private SparseArray<String> speedLabels = new SparseArray<>();
	private SparseArray<String> rotationLabels = new SparseArray<>();
	/**
	 * Values parsed from a scanned config. A null part is not written, and showNewValues leaves
	 * its text unchanged.
	 */
	private String newUuid;
	private Integer newMajor;
	private Integer newMinor;
	/**
	 * Flags copied from the launching Beacon in initBeaconState. The show*Dialog methods pick
	 * their message from these flags, and the toggle methods send the opposite command.
	 */
	private boolean passwordEnabled;
	private String hardwareModel;
	String firmwareVersion;
	boolean ibeaconEnabled;
	boolean aliBeaconEnabled;
	boolean backgroundEnhancementEnabled;
	boolean secIbeaconEnabled;
	private TextView secUuidText;
	private TextView secMajorText;
	private TextView secMinorText;
	/**
	 * Second-iBeacon identity read from the launching Beacon. showNewValues writes whichever of
	 * the three is non-null into the second-beacon rows.
	 */
	String secondUuid;
    Integer secondMajor;
    Integer secondMinor;
	/**
	 * Latest Beacon snapshot. Most callbacks and editor results replace it, and refreshViews and
	 * onClick read from it, so each editor receives the newest state.
	 */
	Beacon beacon;
	/**
	 * midarelApp and application both hold the application object cast to
	 * MidarelConfigApplication. midarelApp supplies beaconConnection, the cached settings and the
	 * listener registry; application supplies secureKeyDao.
	 */
	MidarelConfigApplication midarelApp;
	/**
	 * Off at index 0 and On at index 1. This order matches the indices that onActivityResult turns
	 * into DISABLED and one-day secure broadcast writes for firmware 2.3.
	 */
	private ArrayList<CharSequence> onOffOptions = new ArrayList<>();
	/**
	 * These start as UNKNOWN, so the update*Text switches show the unknown label until
	 * refreshViews copies values from cached base and sensor settings.
	 */
	private TransmitPower transmitPower = TransmitPower.UNKNOWN;
	private AdvertisingInterval advertisingInterval = AdvertisingInterval.UNKNOWN;
	private EnergySavingMode energySavingMode;
	private AccelerometerSensitivity accelerometerSensitivity = AccelerometerSensitivity.UNKNOWN;
	/**
	 * Both stay 0 until sensor settings are cached, so their rows show the closed-state labels
	 * (case 0) by default.
	 */
	private int lightSamplingInterval;
	private int temperatureSamplingInterval;
	private SecureBroadcastInterval secureBroadcastInterval;
	private BaseSettings baseSettings;
	private SensorSettings sensorSettings;
	MidarelConfigApplication application;
	/**
	 * Created in initBeaconState. The beacon callbacks post to it, and handleMessage does the UI
	 * work.
	 */
	public Handler handler;
	/**
	 * App-indexing client. onCreate builds it, onStart connects it and onStop disconnects it.
	 */
	private GoogleApiClient apiClient;

	/**
	 * Shows a toast telling the user that saving the beacon's configuration
	 * has failed.
	 */
	final void showSaveFailed() {
		Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the activity as the toast context, unlike showSaveFailed, which uses the application
	 * context.
	 */
	private void showSaveSucceeded() {
		Toast.makeText(this, R.string.save_succ, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets up the screen state in a fixed order. Beacon-derived fields and midarelApp must be set
	 * before bindViews, because bindViews reads hardwareModel, firmwareVersion, passwordEnabled
	 * and ibeaconEnabled, and its final refreshViews call reads the cached settings from
	 * midarelApp.
	 */
	private void initBeaconState() {
		application = (MidarelConfigApplication) getApplication();
		// Precondition: the launching intent must carry a Beacon under EXTRA_NAME_BEACON. A
		// missing extra gives null, and the next line throws.
		beacon = getIntent().getParcelableExtra(EXTRA_NAME_BEACON);

		secIbeaconEnabled = beacon.isSecondIBeaconEnabled();
        secondUuid = beacon.getSecondProximityUUID();
        secondMajor = beacon.getSecondMajor();
        secondMinor = beacon.getSecondMinor();
		ibeaconEnabled = beacon.isIBeaconEnabled();

		passwordEnabled = beacon.isPasswordEnabled();
		hardwareModel = beacon.getHardwareModelName();
		firmwareVersion = beacon.getFirmwareVersion();
		aliBeaconEnabled = beacon.isAliBeaconEnabled();
		backgroundEnhancementEnabled = beacon.isBackgroundEnhancementEnabled();
		midarelApp = (MidarelConfigApplication) this.getApplicationContext();
		// Registers under key 200. finish and onBackPressed remove the same key, so the key must
		// match in all three places.
		midarelApp.addBeaconListener(200, this);
		bindViews();
		handler = new Handler(this);
		// Runs once per creation. A second call would append another Off/On pair and shift the
		// indices the setting-key picker returns.
		initOnOffOptions();
	}

	/**
	 * Shared by the password prompt in onClick and the re-entry prompt in handleMessage; resId
	 * selects the message text.
	 */
	private void showConfirmDialog(Context context, int resId) {
		HintDialog confirmDialog = new HintDialog(context, true);
		confirmDialog.setTitle(R.string.alert_title);
		confirmDialog.setMessage(resId);
		confirmDialog.setOkText(R.string.confirm);
		confirmDialog.setOkListener(new SettingsConfirmListener(this, confirmDialog));
		confirmDialog.setCancelText(R.string.cancel);
		confirmDialog.setCancelListener(new ExitDismissListener(this, confirmDialog));
		confirmDialog.showWithAnimation();
	}

	/**
	 * Starts a batch of up to two writes, expecting one result per write sent. The counters are reset before either write goes out, so
	 * onWriteMajorMinor2 and onWriteProximityUUID2 count only this batch. onAllWritesDone runs
	 * once successCount plus failCount reaches expectedResults, whether the writes passed or
	 * failed.
	 */
	private void writeMajorMinorAndUuid(Integer major, Integer minor, String uuid) {
		this.writing = true;
		// One result is expected for the major/minor write when both are non-null, and one for the
		// UUID write when it is non-null. Example: major 10, minor 20, uuid "ABC" gives 2; major
		// 10 with a null minor and uuid "ABC" gives 1, because major and minor are only written
		// together.
		this.expectedResults = (major != null && minor != null ? 1 : 0) + (uuid != null ? 1 : 0);
		this.successCount = 0;
		this.failCount = 0;

		if (major != null && minor != null) {
			midarelApp.beaconConnection.writeMajorMinor(major, minor);
		}

		// Pauses the calling thread for 100 ms between the two commands. The pause happens even
		// when the major/minor write was skipped; an interrupt only prints the stack trace, and
		// the UUID write still goes out.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (uuid != null) {
			midarelApp.beaconConnection.writeProximityUUID(uuid);
		}
	}

	/**
	 * Turns a scanner result into newUuid, newMajor and newMinor, then writes them as one batch.
	 * Every rejected input shows a data-invalid toast and returns before writing, and a null
	 * result shows the scan-failed toast.
	 */
	private void handleScanResult(String scanResult) {
		if (scanResult != null) {
			// A result that contains both substrings is treated as a URL with the identity in its
			// query. The checks are plain substring tests, so the order of branches matters: this
			// test runs before the JSON test.
			if (scanResult.contains("weixin") && scanResult.contains("uuid")) {
				URL u;
				try {
					u = new URL(scanResult);
				} catch (MalformedURLException e) {
					e.printStackTrace();

					Toast.makeText(getApplicationContext(),
							getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
					return;
				}

				// A URL without a query part has nothing to parse, so it is rejected before the
				// split.
				String query = u.getQuery();
				if (query == null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
					return;
				}
				// The query is read by position, not by name: the first parameter must be the
				// UUID, the second major, the third minor. The fixed offsets drop the first 5
				// characters of the first parameter and 6 of the others, the lengths of "uuid="
				// and "major="/"minor=". Example: "uuid=ABC&major=10&minor=20" gives newUuid
				// "ABC", newMajor 10, newMinor 20. Major and minor are read as decimal here,
				// unlike the JSON branch. A query that does not fit this form gets the
				// invalid-data toast.
				String[] params = query.split("&");
				try {
					this.newUuid = params[0].substring(5, params[0].length());
					this.newMajor = Integer.valueOf(params[1]
							.substring(6, params[1].length()));
					this.newMinor = Integer.valueOf(params[2]
							.substring(6, params[2].length()));
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
					return;
				}

			} else if (scanResult.contains("beacon") && scanResult.contains("id")) {
				// Other results that contain both "beacon" and "id" are parsed as JSON into
				// WeChatExp. Any Gson exception is logged and leaves config null, which is then
				// rejected.
				Gson gson = new Gson();
				WeChatExp config = null;

				try {
					config = gson.fromJson(scanResult, WeChatExp.class);
				} catch (Exception e) {
					Log.e(TAG, "Parse scan config json error:" + e.toString());
				}

				if (null == config) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
					return;
				}
				// The UUID is taken as given. Major and minor go through parseNumber, so they may
				// be hex with a 0x prefix or decimal; an absent field becomes null and that part
				// is not written.
				this.newUuid = config.getId();
				try {
					this.newMajor = parseNumber(config.getMj());
					this.newMinor = parseNumber(config.getMi());
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.data_invalid), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Reached after either branch succeeds, and also for a result that matches neither
			// branch. In that case the fields keep whatever values they already had.
			writeMajorMinorAndUuid(this.newMajor, this.newMinor, this.newUuid);

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.scan_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null for null input, so an absent JSON field skips its write instead of failing. A
	 * value containing 0x or 0X drops its first two characters and is read as hex: "0x1F" gives
	 * 31. Anything else is read as decimal: "300" gives 300. Bad digits throw
	 * NumberFormatException, which handleScanResult turns into the invalid-data toast.
	 */
	private Integer parseNumber(String val) {
		if (null == val) {
			return null;
		} else if (val.contains("0x") || val.contains("0X")) {
			return Integer.valueOf(val.substring(2), 16);
		} else {
			return Integer.valueOf(val, 10);
		}
	}

	private void initOnOffOptions() {
		onOffOptions.add(getString(R.string.off));
		onOffOptions.add(getString(R.string.on));
	}

	/**
	 * Rebuilt on every refreshViews call. SparseArray.put replaces the value for an existing key,
	 * so repeated calls do not grow the maps. Power labels depend on the model: A0 gets three
	 * levels, B0 eight with LEVEL7 as max, and C0 twelve with LEVEL11 as max. Any other model
	 * leaves powerLabels empty, so the power picker then receives a null check_string.
	 */
	private void initLabels() {
		if (beacon.getHardwareModelName().equals("A0")) {
			powerLabels.put(TransmitPower.LEVEL0.ordinal(),
					getResources().getString(R.string.min));
			powerLabels.put(TransmitPower.LEVEL1.ordinal(),
					getResources().getString(R.string.medium));
			powerLabels.put(TransmitPower.LEVEL2.ordinal(),
					getResources().getString(R.string.max));
		} else if (beacon.getHardwareModelName().equals("B0")) {
			powerLabels.put(TransmitPower.LEVEL0.ordinal(),
					getResources().getString(R.string.min));
			powerLabels.put(TransmitPower.LEVEL1.ordinal(),
					getResources().getString(R.string.level1));
			powerLabels.put(TransmitPower.LEVEL2.ordinal(),
					getResources().getString(R.string.level2));
			powerLabels.put(TransmitPower.LEVEL3.ordinal(),
					getResources().getString(R.string.level3));
			powerLabels.put(TransmitPower.LEVEL4.ordinal(),
					getResources().getString(R.string.level4));
			powerLabels.put(TransmitPower.LEVEL5.ordinal(),
					getResources().getString(R.string.level5));
			powerLabels.put(TransmitPower.LEVEL6.ordinal(),
					getResources().getString(R.string.level6));
			powerLabels.put(TransmitPower.LEVEL7.ordinal(),
					getResources().getString(R.string.max));
		} else if (beacon.getHardwareModelName().equals("C0")) {
			powerLabels.put(TransmitPower.LEVEL0.ordinal(),
					getResources().getString(R.string.min));
			powerLabels.put(TransmitPower.LEVEL1.ordinal(),
					getResources().getString(R.string.level1));
			powerLabels.put(TransmitPower.LEVEL2.ordinal(),
					getResources().getString(R.string.level2));
			powerLabels.put(TransmitPower.LEVEL3.ordinal(),
					getResources().getString(R.string.level3));
			powerLabels.put(TransmitPower.LEVEL4.ordinal(),
					getResources().getString(R.string.level4));
			powerLabels.put(TransmitPower.LEVEL5.ordinal(),
					getResources().getString(R.string.level5));
			powerLabels.put(TransmitPower.LEVEL6.ordinal(),
					getResources().getString(R.string.level6));
			powerLabels.put(TransmitPower.LEVEL7.ordinal(),
					getResources().getString(R.string.level7));
			powerLabels.put(TransmitPower.LEVEL8.ordinal(),
					getResources().getString(R.string.level8));
			powerLabels.put(TransmitPower.LEVEL9.ordinal(),
					getResources().getString(R.string.level9));
			powerLabels.put(TransmitPower.LEVEL10.ordinal(),
					getResources().getString(R.string.level10));
			powerLabels.put(TransmitPower.LEVEL11.ordinal(),
					getResources().getString(R.string.max));
		}
		// The ten advertising intervals map to the same ten labels that updateRateText shows, so
		// the label sent to the picker matches the on-screen text.
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_1285.ordinal(),
				getResources().getString(R.string.text_first_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_1022_5.ordinal(),
				getResources().getString(R.string.text_second_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_852_5.ordinal(),
				getResources().getString(R.string.text_third_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_760.ordinal(),
				getResources().getString(R.string.text_fourth_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_546_25.ordinal(),
				getResources().getString(R.string.text_fifth_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_417_5.ordinal(),
				getResources().getString(R.string.text_sixth_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_318_75.ordinal(),
				getResources().getString(R.string.text_seventh_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_211_25.ordinal(),
				getResources().getString(R.string.text_eighth_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_152_5.ordinal(),
				getResources().getString(R.string.text_ninth_rate));
		rateLabels.put(AdvertisingInterval.ADVERTISING_INTERVAL_100.ordinal(),
				getResources().getString(R.string.text_tenth_rate));

		// Keys are the same seven raw interval values that updateTempText switches on. An interval
		// outside this set has no label, and get returns null.
		tempLabels.put(0, getResources().getString(R.string.text_close_temp));
		tempLabels.put(1000, getResources().getString(R.string.text_first_temp));
		tempLabels.put(2000, getResources().getString(R.string.text_second_temp));
		tempLabels.put(5000, getResources().getString(R.string.text_third_temp));
		tempLabels.put(10000, getResources().getString(R.string.text_fourth_temp));
		tempLabels.put(30000, getResources().getString(R.string.text_fifth_temp));
		tempLabels.put(60000, getResources().getString(R.string.text_sixth_temp));

		brightnessLabels.put(0,
				getResources().getString(R.string.text_close_brightness));
		brightnessLabels.put(1000,
				getResources().getString(R.string.text_first_brightness));
		brightnessLabels.put(2000,
				getResources().getString(R.string.text_second_brightness));
		brightnessLabels.put(5000,
				getResources().getString(R.string.text_third_brightness));
		brightnessLabels.put(10000,
				getResources().getString(R.string.text_fourth_brightness));
		brightnessLabels.put(30000,
				getResources().getString(R.string.text_fifth_brightness));
		brightnessLabels.put(60000,
				getResources().getString(R.string.text_sixth_brightness));

		// Only four sensitivities have labels. For any other value, including UNKNOWN, the speed
		// picker receives a null check_string.
		speedLabels.put(AccelerometerSensitivity.DISABLED.ordinal(),
				getResources().getString(R.string.text_close_speed));
		speedLabels.put(AccelerometerSensitivity.MIN.ordinal(),
				getResources().getString(R.string.text_first_speed));
		speedLabels.put(AccelerometerSensitivity.MEDIUM.ordinal(),
				getResources().getString(R.string.text_second_speed));
		speedLabels.put(AccelerometerSensitivity.MAX.ordinal(),
				getResources().getString(R.string.text_third_speed));

		// UNKNOWN and DISABLED share the closed label here, while updateRotationText shows a
		// separate unknown label for UNKNOWN.
		rotationLabels.put(SecureBroadcastInterval.UNKNOWN.ordinal(),
				getResources().getString(R.string.text_close_rotation));
		rotationLabels.put(SecureBroadcastInterval.DISABLED.ordinal(),
				getResources().getString(R.string.text_close_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_5_SECONDS
						.ordinal(),
				getResources().getString(R.string.text_first_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_MINTE
						.ordinal(),
				getResources().getString(R.string.text_second_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_HONR
						.ordinal(),
				getResources().getString(R.string.text_third_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY
						.ordinal(),
				getResources().getString(R.string.text_fourth_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_7_DAYS
						.ordinal(),
				getResources().getString(R.string.text_fifth_rotation));
		rotationLabels.put(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_30_DAYS
						.ordinal(),
				getResources().getString(R.string.text_sixth_rotation));
	}

	/**
	 * Mirrors the model-specific labels in initLabels. LEVEL1 and LEVEL2 read medium and max on
	 * A0, LEVEL7 reads max on B0, and LEVEL11 reads max. Example: LEVEL7 on C0 shows level7, and
	 * on B0 shows max.
	 */
	private void updatePowerText() {
		switch (transmitPower) {
		case LEVEL0:
			powerText.setText(R.string.min);
			break;
		case LEVEL1:
			if (this.beacon.getHardwareModelName().equals("A0")) {
				powerText.setText(R.string.medium);
			} else {
				powerText.setText(R.string.level1);
			}
			break;
		case LEVEL2:
			if (this.beacon.getHardwareModelName().equals("A0")) {
				powerText.setText(R.string.max);
			} else {
				powerText.setText(R.string.level2);
			}
			break;
		case LEVEL3:
			powerText.setText(R.string.level3);
			break;
		case LEVEL4:
			powerText.setText(R.string.level4);
			break;
		case LEVEL5:
			powerText.setText(R.string.level5);
			break;
		case LEVEL6:
			powerText.setText(R.string.level6);
			break;
		case LEVEL7:
			if (this.beacon.getHardwareModelName().equals("B0")) {
				powerText.setText(R.string.max);
			} else {
				powerText.setText(R.string.level7);
			}
			break;
		case LEVEL8:
			powerText.setText(R.string.level8);
			break;
		case LEVEL9:
			powerText.setText(R.string.level9);
			break;
		case LEVEL10:
			powerText.setText(R.string.level10);
			break;
		case LEVEL11:
			powerText.setText(R.string.max);
			break;
		default:
			powerText.setText(R.string.unknow);
			break;
		}
	}

	/**
	 * Redraws every row from the given Beacon and the application's cached settings, then
	 * recomputes the labels and all value texts. It is called from bindViews and from several
	 * handler messages, so it must run on the main thread and after all view fields are bound.
	 */
	private void refreshViews(Beacon beacon) {
		// Only B0 with firmware 3.0, and C0 with 3.0, 3.1 or 3.3, keep the iBeacon toggle row. For
		// those, a disabled iBeacon hides its detail rows; every other combination hides the
		// toggle row and its divider.
		if ((beacon.getHardwareModelName().equals("B0") && beacon.getFirmwareVersion().equals("3.0"))
				|| (beacon.getHardwareModelName().equals("C0") && beacon.getFirmwareVersion().equals("3.0"))
				|| (beacon.getHardwareModelName().equals("C0") && beacon.getFirmwareVersion().equals("3.1"))
				|| (beacon.getHardwareModelName().equals("C0") && beacon.getFirmwareVersion().equals("3.3"))) {
			if (!ibeaconEnabled) {
				ibeaconDivider.setVisibility(View.GONE);
				ibeaconDetailsLayout.setVisibility(View.GONE);
				ibeaconDetailsLayout.invalidate();
			}
		} else {
			ibeaconFunctionLayout.setVisibility(View.GONE);
			ibeaconFunctionLayout.invalidate();
			ibeaconDivider.setVisibility(View.GONE);
		}
		// Keeps the modify-password row visible only while a password is enabled, and writes the
		// matching state text.
		if (passwordEnabled) {
			this.modifyPasswordLayout.setVisibility(View.VISIBLE);
			this.modifyPasswordLayout.invalidate();
			this.passwordStateText.setText(getString(R.string.enabled));
		} else {
			passwordStateText.setText(getString(R.string.disabled));
			modifyPasswordLayout.setVisibility(View.GONE);
			modifyPasswordLayout.invalidate();
		}

		// Reads the settings cached on the application object. These may be null, and the null
		// checks below then keep the previous field values.
		this.baseSettings = this.midarelApp.getBaseSettings();
		this.sensorSettings = this.midarelApp.getSensorSettings();
		this.secureBroadcastInterval = this.midarelApp
				.getSecureBroadcastInterval();
		if (beacon != null) {
			String proximityUUID = beacon.getProximityUUID();
			Integer major = beacon.getMajor();
			Integer minor = beacon.getMinor();
			this.uuidText.setText(proximityUUID);
			// Major and minor are shown as 0x plus at least four upper-case hex digits. Example:
			// 255 shows 0x00FF, and 74565 shows 0x12345, because %04X pads but does not truncate.
			// A null value shows an empty text.
			if (major == null) {
				this.majorText.setText("");
			} else {
				this.majorText.setText("0x"
						+ String.format("%04X", beacon.getMajor()));
			}
			if (minor == null) {
				this.minorText.setText("");
			} else {
				this.minorText.setText("0x"
						+ String.format("%04X", beacon.getMinor()));
			}
			// A count of -1 marks the accelerometer count as unavailable. The row then shows the
			// unable text and is disabled, so it cannot open the reset dialog.
			if (beacon.getAccelerometerCount() != -1) {
				this.resetMovingTimesText.setText(beacon
						.getAccelerometerCount() + "");
				resetMovingTimesLayout.setEnabled(true);
			} else if (beacon.getAccelerometerCount() == -1) {
				this.resetMovingTimesText.setText(R.string.unable);
				resetMovingTimesLayout.setEnabled(false);
			}
			// Fills or hides the second-iBeacon rows from the beacon. The state text set here is
			// overwritten further down from the secIbeaconEnabled field.
			if(beacon.isSecondIBeaconEnabled()) {
                secIbeaconStateText
                        .setText(getString(R.string.enabled));
                secUuidText.setText(beacon.getSecondProximityUUID());
                secMajorText.setText("0x"
                        + String.format("%04X",beacon.getSecondMajor()));
                secMinorText.setText("0x"
                        + String.format("%04X", beacon.getSecondMinor()));
                secIbeaconDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                secIbeaconStateText
                        .setText(getString(R.string.disabled));
                secIbeaconDetailsLayout.setVisibility(View.GONE);
            }

		}

		if (this.baseSettings != null) {
			this.transmitPower = this.baseSettings.getTransmitPower();
			this.advertisingInterval = this.baseSettings
					.getAdvertisingInterval();
			this.energySavingMode = this.baseSettings.getEnergySavingMode();
		}
		if (this.sensorSettings != null) {
			this.temperatureSamplingInterval = this.sensorSettings
					.getTemperatureSamplingInterval();
			this.lightSamplingInterval = this.sensorSettings
					.getLightSamplingInterval();
			this.accelerometerSensitivity = this.sensorSettings
					.getAccelerometerSensitivity();
		}
		// Only LIGHT_SENSOR and DISABLED change the text. Any other mode, including null, leaves
		// the previous text.
		if (this.energySavingMode ==  EnergySavingMode.LIGHT_SENSOR) {
			this.savingEnergyText.setText(R.string.enabled);
		} else if (this.energySavingMode == EnergySavingMode.DISABLED) {
			this.savingEnergyText.setText(R.string.disabled);
		}
		if (beacon.isIBeaconEnabled()) {
			ibeaconStateText.setText(getString(R.string.enabled));
		} else {
			ibeaconStateText.setText(getString(R.string.disabled));
		}
		// Runs after the beacon-based update above, so the second-iBeacon state text ends up
		// following the secIbeaconEnabled field.
		if (this.secIbeaconEnabled) {
			secIbeaconStateText.setText(getString(R.string.enabled));
		} else {
			secIbeaconStateText.setText(getString(R.string.disabled));
		}
		// The labels must be rebuilt before the next editor is opened from onClick. The
		// update*Text calls use the fields copied above, not the label maps.
		initLabels();
		updatePowerText();
		updateRateText();
		updateTempText();
		updateBrightnessText();
		updateSpeedText();
		updateRotationText();
	}

	/**
	 * Each case sets the same string resource that initLabels stores for that interval in
	 * rateLabels. A value not listed, including UNKNOWN, shows the unknown label.
	 */
	private void updateRateText() {
		switch (advertisingInterval) {
		case ADVERTISING_INTERVAL_1285:
			rateText.setText(R.string.text_first_rate);
			break;
		case ADVERTISING_INTERVAL_1022_5:

			rateText.setText(R.string.text_second_rate);
			break;
		case ADVERTISING_INTERVAL_852_5:
			rateText.setText(R.string.text_third_rate);
			break;
		case ADVERTISING_INTERVAL_760:
			rateText.setText(R.string.text_fourth_rate);
			break;
		case ADVERTISING_INTERVAL_546_25:
			rateText.setText(R.string.text_fifth_rate);
			break;
		case ADVERTISING_INTERVAL_417_5:
			rateText.setText(R.string.text_sixth_rate);
			break;
		case ADVERTISING_INTERVAL_318_75:
			rateText.setText(R.string.text_seventh_rate);
			break;
		case ADVERTISING_INTERVAL_211_25:
			rateText.setText(R.string.text_eighth_rate);
			break;
		case ADVERTISING_INTERVAL_152_5:
			rateText.setText(R.string.text_ninth_rate);
			break;
		case ADVERTISING_INTERVAL_100:
			rateText.setText(R.string.text_tenth_rate);
			break;
		default:
			rateText.setText(R.string.unknow);
			break;
		}
	}

	/**
	 * Any value outside the seven listed ones, for example 3000, shows the unknown label.
	 */
	private void updateTempText() {
		switch (temperatureSamplingInterval) {
		case 0:
			tempText.setText(R.string.text_close_temp);
			break;
		case 1000:
			tempText.setText(R.string.text_first_temp);
			break;
		case 2000:
			tempText.setText(R.string.text_second_temp);
			break;
		case 5000:
			tempText.setText(R.string.text_third_temp);
			break;
		case 10000:
			tempText.setText(R.string.text_fourth_temp);
			break;
		case 30000:
			tempText.setText(R.string.text_fifth_temp);
			break;
		case 60000:
			tempText.setText(R.string.text_sixth_temp);
			break;
		default:
			tempText.setText(R.string.unknow);
			break;
		}
	}

	/**
	 * Uses the same seven interval values as updateTempText, with brightness-specific labels.
	 */
	private void updateBrightnessText() {
		switch (lightSamplingInterval) {
		case 0:
			brightnessText.setText(R.string.text_close_brightness);
			break;
		case 1000:
			brightnessText.setText(R.string.text_first_brightness);
			break;
		case 2000:
			brightnessText.setText(R.string.text_second_brightness);
			break;
		case 5000:
			brightnessText.setText(R.string.text_third_brightness);
			break;
		case 10000:
			brightnessText.setText(R.string.text_fourth_brightness);
			break;
		case 30000:
			brightnessText.setText(R.string.text_fifth_brightness);
			break;
		case 60000:
			brightnessText.setText(R.string.text_sixth_brightness);
			break;
		default:
			brightnessText.setText(R.string.unknow);
		}
	}

	/**
	 * UNKNOWN falls to the default case and shows the unknown label.
	 */
	private void updateSpeedText() {
		switch (accelerometerSensitivity) {
		case DISABLED:
			speedText.setText(R.string.text_close_speed);
			break;
		case MIN:
			speedText.setText(R.string.text_first_speed);
			break;
		case MEDIUM:
			speedText.setText(R.string.text_second_speed);
			break;
		case MAX:
			speedText.setText(R.string.text_third_speed);
			break;
		default:
			speedText.setText(R.string.unknow);
			break;
		}
	}

	/**
	 * secureBroadcastInterval comes from the application's cache in refreshViews, so this must run
	 * after that assignment.
	 */
	private void updateRotationText() {
		switch (secureBroadcastInterval) {
		case UNKNOWN:
			secureBroadcastText.setText(R.string.text_unknow_rotation);
			break;
		case DISABLED:
			secureBroadcastText.setText(R.string.text_close_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_5_SECONDS:
			secureBroadcastText.setText(R.string.text_first_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_1_MINTE:
			secureBroadcastText.setText(R.string.text_second_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_1_HONR:
			secureBroadcastText.setText(R.string.text_third_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_1_DAY:
			secureBroadcastText.setText(R.string.text_fourth_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_7_DAYS:
			secureBroadcastText.setText(R.string.text_fifth_rotation);
			break;
		case SECURE_BROADCAST_INTERVAL_30_DAYS:
			secureBroadcastText.setText(R.string.text_sixth_rotation);
			break;
		default:
			secureBroadcastText.setText(R.string.unknow);
			break;
		}
	}

	/**
	 * Looks up every row and text view, attaches this activity as click listener, and shows or
	 * hides rows by hardware model and firmware version. It must run after setContentView and ends
	 * with refreshViews, which needs every field bound here; moving that call earlier would
	 * dereference unbound views.
	 */
	private void bindViews() {
		ibeaconFunctionLayout = (RelativeLayout) findViewById(R.id.settings_rl_ibeacon_function);
		ibeaconFunctionLayout.setOnClickListener(this);
		ibeaconDivider = (ImageView) findViewById(R.id.settings_iv_ibeacon_function_divide);
		ibeaconDetailsLayout = (LinearLayout) findViewById(R.id.settings_ll_ibeacon_details);
		// Same model and firmware gate as refreshViews; here only the divider and the toggle row
		// are hidden.
		if ((this.hardwareModel.equals("B0") && this.firmwareVersion.equals("3.0"))
				|| (this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.0"))
				|| (this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.1"))
				|| (this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.3"))) {
			if (!ibeaconEnabled) {
				ibeaconDivider.setVisibility(View.GONE);
			}
		} else {
			ibeaconFunctionLayout.setVisibility(View.GONE);
			ibeaconFunctionLayout.invalidate();
			ibeaconDivider.setVisibility(View.GONE);
		}
		secIbeaconFunctionLayout = (RelativeLayout) findViewById(R.id.settings_rl_sec_ibeacon_function);
        secIbeaconFunctionLayout.setOnClickListener(this);
        secIbeaconDivider = (ImageView) findViewById(R.id.settings_iv_sec_ibeacon_function_divide);
        secIbeaconDetailsLayout = (LinearLayout) findViewById(R.id.settings_ll_sec_ibeacon_details);

		// Only firmware 3.3 keeps the second-iBeacon section. Every other version hides the whole
		// layout_second_beacon block, and the click listener set just above then has no visible
		// row.
		if (this.firmwareVersion.equals("3.3")) {
			secIbeaconFunctionLayout.setOnClickListener(this);
		} else {
			LinearLayout layoutSecondBeacon = (LinearLayout)findViewById(R.id.layout_second_beacon);
			layoutSecondBeacon.setVisibility(View.GONE);
		}
		enablePasswdLayout = (RelativeLayout)findViewById(R.id.layout_enable_passwd);
		enablePasswdLayout.setOnClickListener(this);
		modifyPasswordLayout = (LinearLayout) findViewById(R.id.settings_ll_modify_password);
		modifyPasswordLayout.setOnClickListener(this);
		passwordStateText = (TextView)findViewById(R.id.settings_tv_password_state);
		if (this.passwordEnabled) {
			modifyPasswordLayout.setVisibility(View.VISIBLE);
			modifyPasswordLayout.invalidate();
            passwordStateText.setText(getString(R.string.enabled));
        } else {
            passwordStateText.setText(getString(R.string.disabled));
			modifyPasswordLayout.setVisibility(View.GONE);
			modifyPasswordLayout.invalidate();
		}
		preventSquattersLayout = (LinearLayout) findViewById(R.id.settings_ll_prevent_squatters);
		settingKeyLayout = (RelativeLayout)findViewById(R.id.layout_setting_setting_key);
		settingKeyLayout.setOnClickListener(this);
        settingKeyText = (TextView)findViewById(R.id.setting_beacon_tv_setting_key);
		// The empty branch keeps the prevent-squatters section for B0 2.3/3.0 and C0 3.0/3.1;
		// every other combination hides it.
		if ((this.hardwareModel.equals("B0") && this.firmwareVersion.equals("2.3"))
				|| (this.hardwareModel.equals("B0") && this.firmwareVersion.equals("3.0"))
				|| (this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.0"))
                || (this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.1"))) {
		} else {
			preventSquattersLayout.setVisibility(View.GONE);
        }
		// The setting-key state comes from a different source per firmware. For 2.3 it is the
		// secure broadcast interval, and for 3.0/3.1 the secret flag; other versions keep the
		// layout's default text.
		if (this.firmwareVersion.equals("2.3")) {
			if (beacon.getSecureBroadcastInterval() == SecureBroadcastInterval.DISABLED) {
				settingKeyText.setText(getString(R.string.disabled));
			} else {
				settingKeyText.setText(getString(R.string.enabled));
            }
		} else if (this.firmwareVersion.equals("3.0")
				|| this.firmwareVersion.equals("3.1")) {
			if (!beacon.isSecretEnabled()) {
				settingKeyText.setText(getString(R.string.disabled));
			} else {
				settingKeyText.setText(getString(R.string.enabled));
            }
        }
        // A0 hides the whole sensor section, so its temperature, brightness and speed rows are not
        // reachable.
        sensorSettingLayout = (LinearLayout) findViewById(R.id.layout_sensor_setting);
		if (this.hardwareModel.equals("A0")) {
			sensorSettingLayout.setVisibility(View.GONE);
		}
		scanConfigLayout = (RelativeLayout)findViewById(R.id.setting_rl_scan_config);
		scanConfigLayout.setOnClickListener(this);
		// The scan-config row is shown only while iBeacon is enabled, because a scan writes the
		// iBeacon UUID, major and minor.
		if (!this.ibeaconEnabled) {
			scanConfigLayout.setVisibility(View.GONE);
		}
		alibeaconLayout = (LinearLayout)findViewById(R.id.setting_ll_alibeacon);
		alibeaconLayout.setOnClickListener(this);
		// These three rows are made visible only for C0 3.1; for every other combination their
		// visibility stays as the layout declares it.
		if ((this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.1"))) {
			alibeaconLayout.setVisibility(View.VISIBLE);
		}
		alibeaconStateText = (TextView)findViewById(R.id.settings_tv_alibeacon_state);
		if(aliBeaconEnabled) {
			alibeaconStateText.setText(getString(R.string.enabled));
		}else {
			alibeaconStateText.setText(getString(R.string.disabled));
		}
		backgroundEnhancementLayout = (LinearLayout)findViewById(R.id.setting_ll_background_enhancement);
		backgroundEnhancementLayout.setOnClickListener(this);
		if ((this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.1"))) {
			backgroundEnhancementLayout.setVisibility(View.VISIBLE);
		}
		backgroundEnhancementStateText = (TextView)findViewById(R.id.settings_tv_background_enhancement_state);
		if(backgroundEnhancementEnabled) {
			backgroundEnhancementStateText.setText(getString(R.string.enabled));
		}else {
			backgroundEnhancementStateText.setText(getString(R.string.disabled));
		}
		flashLightLayout = (LinearLayout)findViewById(R.id.setting_ll_flash_light);
		flashLightLayout.setOnClickListener(this);
		if ((this.hardwareModel.equals("C0") && this.firmwareVersion.equals("3.1"))) {
			flashLightLayout.setVisibility(View.VISIBLE);
		}
		brightnessLayout = (LinearLayout) findViewById(R.id.setting_ll_brightness);
		brightnessLayout.setOnClickListener(this);
		// Brightness and energy saving rows are hidden on C0.
		if (this.hardwareModel.equals("C0")) {
			brightnessLayout.setVisibility(View.GONE);
		}

		brightnessText = (TextView) findViewById(R.id.setting_text_brightness);
		savingEnergyLayout = (LinearLayout) findViewById(R.id.setting_ll_saving_energy);
		savingEnergyLayout.setOnClickListener(this);
		if (this.hardwareModel.equals("C0")) {
			savingEnergyLayout.setVisibility(View.GONE);
		}
		backButton = (ImageView) findViewById(R.id.setting_beacon_back);
		backButton.setOnClickListener(this);
		uuidLayout = (RelativeLayout) findViewById(R.id.layout_setting_uuid);
		uuidLayout.setOnClickListener(this);
		uuidText = (TextView) findViewById(R.id.setting_text_uuid);
		majorLayout = (RelativeLayout) findViewById(R.id.layout_setting_major);
		majorLayout.setOnClickListener(this);
		majorText = (TextView) findViewById(R.id.setting_text_major);
		minorLayout = (RelativeLayout) findViewById(R.id.layout_setting_minor);
		minorLayout.setOnClickListener(this);
		minorText = (TextView) findViewById(R.id.setting_text_minor);
		secUuidLayout = (RelativeLayout) findViewById(R.id.layout_setting_sec_uuid);
		secUuidLayout.setOnClickListener(this);
		secUuidText = (TextView) findViewById(R.id.setting_text_sec_uuid);
		secMajorLayout = (RelativeLayout) findViewById(R.id.layout_setting_sec_major);
		secMajorLayout.setOnClickListener(this);
		secMajorText = (TextView) findViewById(R.id.setting_text_sec_major);
		secMinorLayout = (RelativeLayout) findViewById(R.id.layout_setting_sec_minor);
		secMinorLayout.setOnClickListener(this);
		secMinorText = (TextView) findViewById(R.id.setting_text_sec_minor);
		powerLayout = (RelativeLayout) findViewById(R.id.layout_setting_power);
		powerLayout.setOnClickListener(this);
		powerText = (TextView) findViewById(R.id.setting_text_power);
		rateLayout = (RelativeLayout) findViewById(R.id.layout_setting_rate);
		rateLayout.setOnClickListener(this);
		rateText = (TextView) findViewById(R.id.setting_text_rate);
		tempLayout = (RelativeLayout) findViewById(R.id.layout_setting_temp);
		tempLayout.setOnClickListener(this);
		tempText = (TextView) findViewById(R.id.setting_text_temp);
		speedLayout = (RelativeLayout) findViewById(R.id.layout_setting_speed);
		speedLayout.setOnClickListener(this);
		speedText = (TextView) findViewById(R.id.setting_text_speed);
		resetMovingTimesLayout = (RelativeLayout) findViewById(R.id.layout_setting_reset_movingtimes);
		resetMovingTimesLayout.setOnClickListener(this);
		savingEnergyText = (TextView) findViewById(R.id.setting_text_saving_energy);
		resetMovingTimesText = (TextView) findViewById(R.id.setting_reset_movingtimes);
		restoreFactoryLayout = (RelativeLayout) findViewById(R.id.layout_restore_factory_settings);
		restoreFactoryLayout.setOnClickListener(this);
		firmwareUpdateLayout = (LinearLayout)findViewById(R.id.layout_firmware_update);
		firmwareUpdateLayout.setOnClickListener(this);
		// A0 hides firmware update. Here the model is null-checked before equals.
		if (this.hardwareModel != null && this.hardwareModel.equals("A0")) {
			firmwareUpdateLayout.setVisibility(View.GONE);
		}
		secureBroadcastLayout = (RelativeLayout)findViewById(R.id.layout_setting_secure_broadcast);
		secureBroadcastLayout.setOnClickListener(this);
		ibeaconStateText = (TextView) findViewById(R.id.setting_beacon_tv_enable_ibeacon);
        secIbeaconStateText = (TextView) findViewById(R.id.setting_beacon_tv_enable_sec_ibeacon);
		secureBroadcastText = (TextView) findViewById(R.id.setting_beacon_tv_secure_broadcast);

		// Fills the freshly bound views; every view field it touches has been assigned above.
		refreshViews(beacon);
	}

	/**
	 * The message depends on aliBeaconEnabled: disable text when enabled, enable text otherwise.
	 * The OK listener receives this activity and the dialog.
	 */
	private void showAliBeaconDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		if(aliBeaconEnabled) {
			hintDialog.setMessage(R.string.unable_alibeacon_hint);
		}else {
			hintDialog.setMessage(R.string.enable_alibeacon_hint);
		}
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new AliBeaconToggleListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog.setCancelListener(new SettingsCancelClickListener(this,
				hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * Sends the opposite of the cached flag. The result arrives in onEnableAliBeacon2 or
	 * onDisableAliBeacon2, which hand it to a UI task.
	 */
	final void toggleAliBeacon() {
		if (aliBeaconEnabled) {
			this.midarelApp.beaconConnection.disableAliBeacon();
		} else {
			this.midarelApp.beaconConnection.enableAliBeacon();
		}
	}

	private void showBackgroundEnhancementDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		if(backgroundEnhancementEnabled) {
			hintDialog.setMessage(R.string.unable_background_enhancement_hint);
		}else {
			hintDialog.setMessage(R.string.enable_background_enhancement_hint);
		}
		hintDialog.setOkText(R.string.confirm);
		hintDialog.setOkListener(new SettingsConfirmClickListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog.setCancelListener(new SettingsDismissClickListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * Same pattern as toggleAliBeacon. The result arrives in onEnableBackgroundEnhancement2 or
	 * onDisableBackgroundEnhancement2.
	 */
	final void toggleBackgroundEnhancement() {
		if (backgroundEnhancementEnabled) {
			this.midarelApp.beaconConnection.disableBackgroundEnhancement();
		} else {
			this.midarelApp.beaconConnection.enableBackgroundEnhancement();
		}
	}

	/**
	 * The message follows ibeaconEnabled, which onConnectedState2 refreshes from the beacon on
	 * each connection-state callback.
	 */
	private void showIbeaconDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		hintDialog
				.setMessage(this.ibeaconEnabled ? R.string.unable_ibeacon_hint
						: R.string.enable_ibeacon_hint);
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new SettingsActionClickListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog.setCancelListener(new SettingsDismissListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

    private void showSecIbeaconDialog() {
        HintDialog hintDialog = new HintDialog(this, false);
        hintDialog.setTitle(R.string.alert_title);
        hintDialog
                .setMessage(this.secIbeaconEnabled ? R.string.unable_second_ibeacon_hint
                        : R.string.enable_second_ibeacon_hint);
        hintDialog.setOkText(R.string.confirm);
        hintDialog
                .setOkListener(new SecondIBeaconToggleListener(this, hintDialog));
        hintDialog.setCancelText(R.string.cancel);
        hintDialog.setCancelListener(new DismissListener(this, hintDialog));
        hintDialog.showWithAnimation();
    }

	/**
	 * The result arrives in onEnableIBeacon2 or onDisableIBeacon2.
	 */
	final void toggleIbeacon() {
		if (this.ibeaconEnabled) {
			this.midarelApp.beaconConnection.disableIBeacon();
		} else {
			this.midarelApp.beaconConnection.enableIBeacon();
		}
	}

    /**
     * The result arrives in onEnableSecondIBeacon2 or onDisableSecondIBeacon2.
     */
    final void toggleSecIbeacon() {
        if (this.secIbeaconEnabled) {
            this.midarelApp.beaconConnection.disableSecondIBeacon();
        } else {
            this.midarelApp.beaconConnection.enableSecondIBeacon();
        }
    }

	/**
	 * Builds a new BaseSettings with the energy-saving mode flipped and hands it to the
	 * application. A mode that is neither LIGHT_SENSOR nor DISABLED leaves the mode unset on the
	 * new object.
	 */
	final void toggleEnergySaving() {
		BaseSettings settings = new BaseSettings();
		if (this.energySavingMode == EnergySavingMode.LIGHT_SENSOR) {
			settings.setEnergySavingMode(EnergySavingMode.DISABLED);
        } else if (this.energySavingMode == EnergySavingMode.DISABLED) {
            settings.setEnergySavingMode(EnergySavingMode.LIGHT_SENSOR);
		}

		// The current interval and power are copied in so the write carries them along with the
		// new mode. If base settings were never cached, these are still UNKNOWN.
		settings.setAdvertisingInterval(this.advertisingInterval);
		settings.setTransmitPower(this.transmitPower);
		this.midarelApp.setBaseSettings(settings);

	}

	/**
	 * Shown from onClick only while a password is enabled. Success comes back through
	 * onDisablePassword2 and MSG_PASSWORD_DISABLED.
	 */
	private void showPasswdUnableDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		hintDialog
				.setMessage(R.string.unable_passwd_hint);
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new PasswordDisableListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog
				.setCancelListener(new CancelDismissListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * A successful reset arrives in onResetToFactorySettings2, which opens MainActivity and
	 * disconnects the beacon.
	 */
	private void showRestoreDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		hintDialog.setMessage(R.string.restore_hint);
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new FactoryResetListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog
				.setCancelListener(new CloseDismissListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * When the mode is neither LIGHT_SENSOR nor DISABLED, no message is set on the dialog.
	 */
	private void showEnergySavingDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		if (this.energySavingMode ==  EnergySavingMode.LIGHT_SENSOR) {
			hintDialog.setMessage(R.string.unable_energy_saving_hint);
		} else if (this.energySavingMode ==  EnergySavingMode.DISABLED) {
			hintDialog.setMessage(R.string.enable_energy_saving_hint);
		}
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new EnergySavingToggleListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog
				.setCancelListener(new DialogCloseListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * Opened from the reset-moving-times row, which refreshViews disables while the beacon reports
	 * a count of -1.
	 */
	private void showResetMovingDialog() {
		HintDialog hintDialog = new HintDialog(this, false);
		hintDialog.setTitle(R.string.alert_title);
		hintDialog.setMessage(R.string.reset_moving_times_hint);
		hintDialog.setOkText(R.string.confirm);
		hintDialog
				.setOkListener(new MovingCountResetListener(this, hintDialog));
		hintDialog.setCancelText(R.string.cancel);
		hintDialog
				.setCancelListener(new HelpDismissListener(this, hintDialog));
		hintDialog.showWithAnimation();
	}

	/**
	 * Called from the write callbacks once the batch count is reached. The follow-up
	 * ResetStateTask is posted with runOnUiThread.
	 */
	private void onAllWritesDone() {
		runOnUiThread(new ResetStateTask(this));
	}

	final void onSaveSucceeded() {
		showNewValues();
		Toast.makeText(getApplicationContext(), getString(R.string.save_succ),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes only the non-null values, in the same 0x plus four-digit upper-case hex format as
	 * refreshViews. Example: newMajor 10 shows 0x000A. The second-beacon values come from
	 * initBeaconState.
	 */
	final void showNewValues() {
		if (this.newUuid != null) {
			uuidText.setText(this.newUuid);
		}
		if (this.newMajor != null) {
			majorText.setText("0x"
					+ String.format("%04X", this.newMajor));
		}
		if (this.newMinor != null) {
			minorText.setText("0x"
					+ String.format("%04X", this.newMinor));
		}
		if(this.secondUuid != null){
			secUuidText.setText(this.secondUuid);
		}
		if(this.secondMajor != null){
            secMajorText.setText("0x"
                    + String.format("%04X", this.secondMajor));
		}
		if(this.secondMinor != null){
            secMinorText.setText("0x"
                    + String.format("%04X", this.secondMinor));
		}
	}

	/**
	 * Several callbacks below only store the newest Beacon. The rows change on the next
	 * refreshViews.
	 */
	@Override
	public void onSecondMajorMinorUpdate(Beacon beacon) {
		this.beacon = beacon;
	}

    @Override
	public void onLightDataUpdate(Beacon beacon, double lightValue) {
		// do nothing
	}

	@Override
	public void onPasswordWritten(Beacon beacon, int state) {
		// do nothing
	}

	@Override
	public void onConnectedState2(Beacon beacon, int connectState, int result) {
		// The beacon is stored and ibeaconEnabled refreshed before the result is checked, so a
		// later dialog or refresh sees the new state.
		this.beacon = beacon;
		ibeaconEnabled = this.beacon.isIBeaconEnabled();
		// Result 5, and result 1 with state 0, both post MSG_DISCONNECT; it and result 0 with
		// state 1 show the connection-interrupted dialog. ibeaconEnabled is refreshed on every
		// connection-state callback.
		if (result == MidarelBeaconConnection.CONNECTED_TIME_OUT) {
			this.handler.sendEmptyMessage(MSG_DISCONNECT);
		} else if (result == 0) {
			if (connectState == 0) {
				this.handler.sendEmptyMessage(100);
			} else if (connectState == 1) {
				this.handler
						.sendEmptyMessage(MSG_DISCONNECT_TRANSFOR_SCAN_ACTIVITY_DIALOG);
			}
		} else if (result == 1) {
			if (connectState == 0) {
				this.handler.sendEmptyMessage(MSG_DISCONNECT);
			}
		}
	}

	@Override
	public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState movingState) {
		this.beacon = beacon;
		// Only the STILL state posts a refresh. Other moving states only replace the stored
		// beacon.
		if(movingState == Beacon.MovingState.STILL) {
			this.handler.sendEmptyMessage(MSG_UPDATE_MOVING_STATE_VIEW);
        }
	}

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {
        this.beacon = beacon;
    }

	@Override
	public void onRequireWritePermission2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// Result 0 sets awaitingWritePermission on the shared application object. That flag is
		// what onClick checks before allowing edits on a password-protected beacon.
		if (resultCode == 0) {
			this.midarelApp.awaitingWritePermission = true;
			this.handler.sendEmptyMessage(MSG_PASSWD_CORRECT);
		} else if (resultCode == MidarelBeaconConnection.AUTHORIZATION_FAILED) {
			this.handler.sendEmptyMessage(MSG_REINPUT);
		}
	}

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {
        this.beacon = beacon;
    }

    @Override
    public void onWriteBaseSetting2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
        // Result 0 refreshes the rows and shows the success toast; 1 shows the application's
        // save-fail dialog. Any other code is ignored.
        if (resultCode == 0) {
            this.handler.sendEmptyMessage(MSG_WRITE_SUCC);
        } else if (resultCode == 1) {
            this.handler.sendEmptyMessage(MSG_WRITE_BASESETTING_FAIL_DIALOG);
        }
    }

	@Override
	public void onWriteSensorSetting(Beacon beacon, int resultCode) {
	}

	@Override
	public void onWriteMajorMinor2(Beacon beacon, int resultCode) {
		// Results outside a batch, while writing is false, are ignored. The check uses equality,
		// so onAllWritesDone runs once, when the last expected result arrives. Example: with
		// expectedResults 2, a major/minor success and a UUID failure give 1 + 1 = 2 and end the
		// batch.
		synchronized (this.writing) {
			if (this.writing) {
				if (resultCode == 0) {
					this.successCount = (1 + this.successCount);
				} else {
					this.failCount = (1 + this.failCount);
				}
				if (this.successCount + this.failCount == this.expectedResults) {
					onAllWritesDone();
				}
			}
		}
	}

	@Override
	public void onWriteProximityUUID2(Beacon beacon, int resultCode) {
		// Counts into the same counters as onWriteMajorMinor2, so the batch ends on whichever of
		// the two results arrives last.
		synchronized (this.writing) {
			if (this.writing) {
				if (resultCode == 0) {
					this.successCount = (1 + this.successCount);
				} else {
					this.failCount = (1 + this.failCount);
				}
				if (this.successCount + this.failCount == this.expectedResults) {
					onAllWritesDone();
				}
			}
		}
	}

	@Override
	public void finish() {
		// Unregisters before the activity closes, so key 200 stops receiving callbacks.
		this.midarelApp.removeBeaconListener(200);
		super.finish();
	}

	@Override
	public void onResetToFactorySettings2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// On success the main screen is opened and the beacon disconnected; this activity is not
		// finished here. Result 1 posts the fail dialog; other codes are ignored.
		if (resultCode == 0) {
			startActivity(new Intent(this, MainActivity.class));
			this.midarelApp.disconnectBeacon();
		} else if (resultCode == 1) {
			this.handler.sendEmptyMessage(MSG_RESTORE_FACTORY_SETTING_FAIL_DIALOG);
		}
	}

	@Override
	public void onResetAcceleratorCount2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		if (resultCode == 0) {
			this.handler.sendEmptyMessage(MSG_RESET_ACCELEROMETER_SUCC_DIALOG);
		} else if (resultCode == 1) {
			this.handler.sendEmptyMessage(MSG_RESET_ACCELEROMETER_FAIL_DIALOG);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATEVIEW:
			refreshViews(beacon);
			break;
		case MSG_WRITE_SUCC:
			// Re-reads the cached settings and redraws every row before the toast, so the toast
			// appears over updated values.
			refreshViews(beacon);
			showSaveSucceeded();
			break;
		case MSG_WRITE_BASESETTING_FAIL_DIALOG:
			midarelApp.showSaveFailDialog(this);
			break;
		case MSG_RESET_ACCELEROMETER_FAIL_DIALOG:
			midarelApp.showSaveFailDialog(this);
			break;
		case MSG_RESTORE_FACTORY_SETTING_FAIL_DIALOG:
			midarelApp.showSaveFailDialog(this);
			break;
		case MSG_SHOW_SAVE_SUCC:
			showSaveSucceeded();
			break;
		case MSG_WRITE_PASSWORD_FAIL_DIALOG:
			midarelApp.showSaveFailDialog(this);
			break;
		case MSG_PASSWORD_ENABLED:
			// Sets the flag and shows the modify row. The state text is set in onActivityResult
			// before this message is posted.
			passwordEnabled = true;
			modifyPasswordLayout.setVisibility(View.VISIBLE);
			modifyPasswordLayout.invalidate();
			break;
		case MSG_DISCONNECT:
		case MSG_DISCONNECT_TRANSFOR_SCAN_ACTIVITY_DIALOG:
			// The isFinishing check keeps the interrupt dialog from being shown on an activity
			// that is already closing.
			if (!this.isFinishing()) {
				midarelApp.showConnectInterruptDialog(this,
						new ConnectInterruptFinishListener(this));
			}
			break;
		// Marks the password as disabled. onDisablePassword2 posts this when the password is
		// turned off.
		case MSG_PASSWORD_DISABLED:
			passwordEnabled = false;
			passwordStateText.setText(getString(R.string.disabled));
			modifyPasswordLayout.setVisibility(View.GONE);
			modifyPasswordLayout.invalidate();
			showSaveSucceeded();
			break;
		case MSG_RESET_ACCELEROMETER_SUCC_DIALOG:
			refreshViews(beacon);
			showSaveSucceeded();
			break;
		case MSG_UPDATE_MOVING_STATE_VIEW:
            refreshViews(beacon);
			break;
		case MSG_RESTORE_FACTORY_SETTING:
			// Sends the reset through the application. The outcome arrives in
			// onResetToFactorySettings2.
			this.midarelApp.resetToFactorySettings();
			break;
		case MSG_REINPUT:
			// A wrong password re-opens the prompt with the re-enter message.
			showConfirmDialog(this, R.string.text_reinput_passwd);
			break;
		case MSG_PASSWD_CORRECT:
			Toast.makeText(this, R.string.passwd_correct, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_RESET_ACCELEROMETER_COUNT_CONFIRM_DIALOG:
			showResetMovingDialog();
			break;
		case MSG_RESET_ACCELEROMETER_COUNT:
			refreshViews(beacon);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onEnableIBeacon2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// Unlike the handler-based callbacks, these hand the result code to a task object run by
		// runOnUiThread.
		runOnUiThread(new UuidSaveResultTask(this, resultCode));
	}

	@Override
	public void onDisableIBeacon2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		runOnUiThread(new DisableSaveResultTask(this, resultCode));
	}

	@Override
	public void onUpdateAccelerometerCount2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// The result code is not checked; the rows are redrawn in every case.
		this.handler.sendEmptyMessage(MSG_RESET_ACCELEROMETER_COUNT);

	}

	@Override
	public void onWriteSecureBroadcastInterval2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// The task also receives the new Beacon, so it can read the updated interval.
		runOnUiThread(new SaveKeyResultTask(this, resultCode, beacon));
	}

	@Override
	public void onReloadSensorData2(Beacon beacon, int resultCode) {
	}

	@Override
	public void onUpdateTemperatureData2(Beacon beacon, int resultCode) {
	}

	@Override
	public void onDisablePassword2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		// Any non-zero result counts as a failure here, unlike onWriteBaseSetting2, which reacts
		// only to 0 and 1.
		if (resultCode == 0) {
			this.handler.sendEmptyMessage(MSG_PASSWORD_DISABLED);
		} else {
			this.handler.sendEmptyMessage(MSG_WRITE_PASSWORD_FAIL_DIALOG);
		}
	}

	@Override
	public void onWriteBroadcastKey2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		runOnUiThread(new SecretSaveResultTask(this, resultCode, beacon));
	}

	@Override
	public void onWriteSecondMajorMinor2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		runOnUiThread(new SecondIdentityTask(this, resultCode, beacon));
	}

	@Override
	public void onWriteSecondProximityUUID2(Beacon beacon, int resultCode) {
		this.beacon = beacon;
		runOnUiThread(new SecondUuidTask(this, resultCode, beacon));
	}

	@Override
	public void onEnableSecondIBeacon2(Beacon beacon, int resultCode) {
		// This callback and the ali/background/flash callbacks below do not replace the stored
		// beacon.
		runOnUiThread(new SecBeaconEnableTask(this, resultCode));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan result (request REQUEST_CODE_SCAN_CONFIG) skips the first branch and goes to the
		// scan branch at the bottom, unless the result code is RESULT_CODE_ILLEGAL_BEACON.
		if (resultCode == RESULT_CODE_SCAN_CONFIG_SUCCESS && requestCode != REQUEST_CODE_SCAN_CONFIG) {
			// The setting-key picker returns only an index; the write is chosen here from the
			// firmware version.
			if (requestCode == REQUEST_CODE_SETTING_SETTING_KEY) {
				// Default -1 covers a result without the extra. Together with the lastCheckedIndex
				// comparison, this means no write when the picker reports nothing or the same
				// choice.
				this.checkedIndex = data.getIntExtra("CHECKED_INDEX", -1);
				if (this.checkedIndex != -1
						&& this.checkedIndex != this.lastCheckedIndex) {
					// For 2.3, index 0 writes DISABLED and index 1 writes the one-day interval,
					// matching the Off/On order of onOffOptions.
					if (firmwareVersion.equals("2.3")) {
						if (checkedIndex == 0) {
							this.midarelApp.beaconConnection
									.writeSecureBroadcastInterval(SecureBroadcastInterval.DISABLED);
						} else if (checkedIndex == 1) {
							this.midarelApp.beaconConnection
									.writeSecureBroadcastInterval(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY);
						}
					} else if (firmwareVersion.equals("3.0")
							|| firmwareVersion.equals("3.1")) {
						this.broadcastKeys = this.application.secureKeyDao
								.loadAll();
						// For 3.0/3.1, index 0 writes a fixed broadcast key and any other index
						// writes the one-day interval. Results come back through
						// onWriteBroadcastKey2 or onWriteSecureBroadcastInterval2.
						if (checkedIndex == 0) {
							this.midarelApp.beaconConnection
									.writeBroadcastKey("0000000000000000000000000000000000000000");
						} else {
							this.midarelApp.beaconConnection
									.writeSecureBroadcastInterval(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY);
                        }
					}
                }
			} else {
				// Precondition: every other editor must return result data carrying the updated
				// Beacon; null data would throw here. A non-null Beacon triggers a full refresh.
				this.beacon = data.getParcelableExtra(EXTRA_NAME_BEACON);
				if (this.beacon != null) {
					this.handler.sendEmptyMessage(MSG_UPDATEVIEW);
				}
				// Enabling a password also sets awaitingWritePermission. Since a password was just
				// entered, onClick does not prompt for it again in this session.
				if (requestCode == REQUEST_CODE_SETTING_ENABLE_PASSWD) {
					this.passwordEnabled = true;
					this.midarelApp.awaitingWritePermission = true;
					this.passwordStateText.setText(getString(R.string.enabled));
					this.handler.sendEmptyMessage(MSG_PASSWORD_ENABLED);
				} else {
					// Every request code other than enable-password shows the plain success toast
					// through MSG_SHOW_SAVE_SUCC, whatever setting was changed.
					this.handler.sendEmptyMessage(MSG_SHOW_SAVE_SUCC);
				}
				// Only redraws the two layouts; the password state itself is not changed by a
				// modify result.
				if (requestCode == REQUEST_CODE_SETTING_MODIFY_PASSWORD) {
					this.ibeaconDetailsLayout.invalidate();
					this.modifyPasswordLayout.invalidate();
				}
			}
		} else if (resultCode == RESULT_CODE_ILLEGAL_BEACON) {
			finish();
		} else if (requestCode == REQUEST_CODE_SCAN_CONFIG) {
			// A scan cancelled without data does nothing; otherwise the scanner's ZXING_RESULT
			// string goes to handleScanResult, which rejects null.
			if (data != null) {
				this.handleScanResult(data.getStringExtra("ZXING_RESULT"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Disconnects and unregisters before the default back handling. Activity.onBackPressed
		// then finishes the activity, and finish removes key 200 a second time.
		this.midarelApp.disconnectBeacon();
		this.midarelApp.removeBeaconListener(200);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Back is handled before the password check, so the user can always leave a protected
		// beacon.
		if (view.getId() == R.id.setting_beacon_back) {
			onBackPressed();
			return;
		}
		// A password-protected beacon needs the password before any setting can change
		if (this.passwordEnabled && !this.midarelApp.awaitingWritePermission) {
			showConfirmDialog(this, R.string.text_input_passwd);
			return;
		}
		switch (view.getId()) {
		case R.id.setting_rl_scan_config:
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			scanIntent.putExtra("ZXING_REQUEST_CODE", REQUEST_CODE_SCAN_CONFIG);
			startActivityForResult(scanIntent, REQUEST_CODE_SCAN_CONFIG);
			break;

		case R.id.layout_setting_uuid:
			// Each editor receives the current value and the newest Beacon. Its result is handled
			// in onActivityResult by the matching request code.
			Intent uuidIntent = new Intent(this, SettingUUIDActivity.class);
			uuidIntent.putExtra(EXTRA_NAME_UUID, this.beacon.getProximityUUID());
			uuidIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(uuidIntent, REQUEST_CODE_SETTING_UUID);
			break;
		case R.id.layout_setting_major:
			Intent majorIntent = new Intent(this, SettingMajorActivity.class);
			// Integer.toHexString gives lower-case hex with no prefix or padding. 255 is passed as
			// "ff", unlike the 0x00FF shown on screen. A null major is passed as null.
			majorIntent.putExtra(EXTRA_NAME_MAJOR, this.beacon.getMajor() == null ? null
					: Integer.toHexString(this.beacon.getMajor()));
			majorIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(majorIntent, REQUEST_CODE_SETTING_MAJOR);
			break;
		case R.id.layout_setting_minor:
			Intent minorIntent = new Intent(this, SettingMinorActivity.class);
			minorIntent.putExtra(EXTRA_NAME_MINOR, this.beacon.getMinor() == null ? null
					: Integer.toHexString(this.beacon.getMinor()));
			minorIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(minorIntent, REQUEST_CODE_SETTING_MINOR);
			break;
		case R.id.settings_rl_ibeacon_function:
			showIbeaconDialog();
			break;
		case R.id.settings_rl_sec_ibeacon_function:
            showSecIbeaconDialog();
            break;
        case R.id.layout_setting_sec_uuid:
			Intent secUuidIntent = new Intent(this, SettingSecondUUIDActivity.class);
			secUuidIntent.putExtra(EXTRA_NAME_SECOND_UUID, this.beacon.getSecondProximityUUID());
			secUuidIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(secUuidIntent, REQUEST_CODE_SETTING_SECOND_UUID);
            break;
        case R.id.layout_setting_sec_major:
			Intent secMajorIntent = new Intent(this, SettingSecondMajorActivity.class);
			secMajorIntent.putExtra(EXTRA_NAME_SECOND_MAJOR,
					Integer.toHexString(this.beacon.getSecondMajor()));
			secMajorIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(secMajorIntent, REQUEST_CODE_SETTING_SECOND_MAJOR);
            break;
        case R.id.layout_setting_sec_minor:
			Intent secMinorIntent = new Intent(this, SettingSecondMinorActivity.class);
			secMinorIntent.putExtra(EXTRA_NAME_SECOND_MINOR,
					Integer.toHexString(this.beacon.getSecondMinor()));
			secMinorIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(secMinorIntent, REQUEST_CODE_SETTING_SECOND_MINOR);
			break;
		case R.id.layout_setting_power:
			Intent powerIntent = new Intent(this, SettingCheckListActivity.class);
			// SettingCheckListActivity receives the current label as check_string and the request
			// code as result_code. Example: transmitPower LEVEL0 on A0 passes the min label.
			powerIntent.putExtra("check_string", powerLabels.get(transmitPower.ordinal()));
			powerIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			powerIntent.putExtra("result_code", REQUEST_CODE_SETTING_POWER);
			startActivityForResult(powerIntent, REQUEST_CODE_SETTING_POWER);
			break;
		case R.id.layout_setting_rate:
			Intent rateIntent = new Intent(this, SettingCheckListActivity.class);
			rateIntent.putExtra("check_string", rateLabels.get(advertisingInterval.ordinal()));
			rateIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			rateIntent.putExtra("result_code", REQUEST_CODE_SETTING_RATE);
			startActivityForResult(rateIntent, REQUEST_CODE_SETTING_RATE);
			break;
		case R.id.setting_ll_saving_energy:
			showEnergySavingDialog();
			break;
		case R.id.setting_ll_alibeacon:
			showAliBeaconDialog();
			break;
		case R.id.setting_ll_background_enhancement:
			showBackgroundEnhancementDialog();
			break;
		case R.id.layout_enable_passwd:
			if (this.passwordEnabled) {
				showPasswdUnableDialog();
			} else {
				Intent enablePasswdIntent = new Intent(this, SettingEnablePasswdActivity.class);
				enablePasswdIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
				startActivityForResult(enablePasswdIntent, REQUEST_CODE_SETTING_ENABLE_PASSWD);
			}
			break;
		case R.id.settings_ll_modify_password:
			Intent modifyPasswdIntent = new Intent(this, SettingModifyPasswdActivity.class);
			modifyPasswdIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			startActivityForResult(modifyPasswdIntent, REQUEST_CODE_SETTING_MODIFY_PASSWORD);
			break;
		case R.id.layout_setting_setting_key:
			Intent keyIntent = new Intent(this, SettingCheckedListActivity.class);
			// For 2.3, the picker gets Off/On with index 0 when the interval is DISABLED and 1
			// otherwise. For 3.0/3.1 it gets FUNCTION KEY_30 with index 0 when the secret is
			// disabled and -1 otherwise. Other firmware versions open the picker without a list or
			// index.
			if (this.firmwareVersion.equals("2.3")) {
				keyIntent.putCharSequenceArrayListExtra("CHECKED_LIST",onOffOptions);
                if (beacon.getSecureBroadcastInterval() == SecureBroadcastInterval.DISABLED) {
                    lastCheckedIndex = 0;
                    keyIntent.putExtra("CHECKED_INDEX", lastCheckedIndex);
                } else {
                    lastCheckedIndex = 1;
                    keyIntent.putExtra("CHECKED_INDEX", lastCheckedIndex);
				}
			} else if (this.firmwareVersion.equals("3.0")
					|| this.firmwareVersion.equals("3.1")) {
				keyIntent.putExtra("FUNCTION", "KEY_30");
				if (!beacon.isSecretEnabled()) {
					lastCheckedIndex = 0;
                    keyIntent.putExtra("CHECKED_INDEX", lastCheckedIndex);
                } else {
                    lastCheckedIndex = -1;
                    keyIntent.putExtra("CHECKED_INDEX", lastCheckedIndex);
                }
            }
			startActivityForResult(keyIntent, REQUEST_CODE_SETTING_SETTING_KEY);
            break;
		case R.id.layout_setting_temp:
			Intent tempIntent = new Intent(this, SettingCheckListActivity.class);
			// The temperature and brightness maps are looked up by the raw interval value, not by
			// an ordinal.
			tempIntent.putExtra("check_string", tempLabels.get(temperatureSamplingInterval));
			tempIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			tempIntent.putExtra("result_code", REQUEST_CODE_SETTING_TEMP);
			startActivityForResult(tempIntent, REQUEST_CODE_SETTING_TEMP);
			break;
		case R.id.setting_ll_brightness:
			Intent brightnessIntent = new Intent(this, SettingCheckListActivity.class);
			brightnessIntent.putExtra("check_string", brightnessLabels.get(lightSamplingInterval));
			brightnessIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			brightnessIntent.putExtra("result_code", REQUEST_CODE_SETTING_BRIGHTNESS);
			startActivityForResult(brightnessIntent, REQUEST_CODE_SETTING_BRIGHTNESS);
			break;
		case R.id.layout_setting_speed:
			Intent speedIntent = new Intent(this, SettingCheckListActivity.class);
			speedIntent.putExtra("check_string", speedLabels.get(accelerometerSensitivity.ordinal()));
			speedIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			speedIntent.putExtra("result_code", REQUEST_CODE_SETTING_SPEED);
			startActivityForResult(speedIntent, REQUEST_CODE_SETTING_SPEED);
			break;
		case R.id.layout_setting_reset_movingtimes:
			showResetMovingDialog();
			break;
		case R.id.layout_setting_secure_broadcast:
			Intent secureBroadcastIntent = new Intent(this, SettingCheckListActivity.class);
			secureBroadcastIntent.putExtra("check_string",
					rotationLabels.get(this.secureBroadcastInterval.ordinal()));
			secureBroadcastIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			secureBroadcastIntent.putExtra("result_code", REQUEST_CODE_SETTING_SECURE_BROADCAST);
			startActivityForResult(secureBroadcastIntent, REQUEST_CODE_SETTING_SECURE_BROADCAST);
			break;
		case R.id.layout_restore_factory_settings:
			showRestoreDialog();
			break;
		case R.id.setting_ll_flash_light:
			// Sends two fixed command bytes. The result arrives in onFlashLightWithCommand and
			// goes to a UI task.
			this.midarelApp.beaconConnection.flashLightWitCommand((byte)0xAA,(byte)0x02);
			break;
		case R.id.layout_firmware_update:
			Intent firmwareIntent = new Intent(this, FirmwareUpdateActivity.class);
			firmwareIntent.putExtra(EXTRA_NAME_BEACON, this.beacon);
			// Started without a result request, so onActivityResult is not called for firmware
			// update.
			startActivity(firmwareIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initBeaconState, because bindViews calls findViewById on
		// it.
		setContentView(R.layout.activity_setting_beacon);
		initBeaconState();
		this.apiClient = new GoogleApiClient.Builder(this)
				.addApi(AppIndex.API).build();
	}

	@Override
	protected void onDestroy() {
		// Clears awaitingWritePermission on the shared application object, so the next settings
		// session must pass the password check again.
		this.midarelApp.disconnectBeacon();
		this.midarelApp.awaitingWritePermission = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Redraws the two layouts that editor results may have changed, then continues with normal
		// resume handling.
		ibeaconDetailsLayout.invalidate();
		modifyPasswordLayout.invalidate();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.apiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.apiClient.disconnect();
	}

	@Override
	public void onDisableSecondIBeacon2(Beacon beacon, int resultCode) {
        this.beacon = beacon;
		runOnUiThread(new SecBeaconDisableTask(this, resultCode));
	}

	@Override
	public void onEnableAliBeacon2(Beacon beacon, int resultCode) {
		runOnUiThread(new AliBeaconEnableTask(this, resultCode));
	}

	@Override
	public void onDisableAliBeacon2(Beacon beacon, int resultCode) {
		runOnUiThread(new AliBeaconDisableTask(this, resultCode));
	}

	@Override
	public void onEnableBackgroundEnhancement2(Beacon beacon, int resultCode) {
		runOnUiThread(new BackgroundEnableTask(this, resultCode));
	}

	@Override
	public void onDisableBackgroundEnhancement2(Beacon beacon, int resultCode) {
		runOnUiThread(new BackgroundDisableTask(this, resultCode));
	}

	@Override
	public void onFlashLightWithCommand(Beacon beacon, int result) {
		runOnUiThread(new FlashResultTask(this, result));
	}

}
