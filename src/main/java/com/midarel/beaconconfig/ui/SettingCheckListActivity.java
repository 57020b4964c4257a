/*
 * Lets the user pick one value for a single beacon setting from a list and writes that value to
 * the connected beacon. The launching intent supplies the beacon, a setting code and the label of
 * the current choice. populateList fills both the visible rows and a map from each row label to
 * the number that gets written. The adapter puts a check icon on the row whose text equals the
 * selected label. Tapping a row moves the selection and, for power or advertising interval on
 * A0/B0 hardware, shows an estimated remaining time. The OK button sends the mapped value through
 * dispatchSetting to the application's beacon connection; write-result callbacks then either
 * return the updated beacon with RESULT_OK and finish, or post a handler message that shows a
 * failure or disconnect dialog.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midarel.beacon.kit.BaseSettings;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.SensorSettings;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.bean.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements every BeaconEventListener callback, but only the connection-state callback and the
 * three write-result callbacks (base settings, sensor settings, secure broadcast interval) do
 * anything; the rest have empty bodies.
 */
public class SettingCheckListActivity extends Activity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener,
		MidarelConfigApplication.BeaconEventListener {
	/**
	 * Holds the last estimate from showRemainingTime; it starts at 0 and keeps its previous value
	 * when the model matches neither branch there.
	 */
	private int remainingTime;
	private Context activityContext;
	private ListView listView;
	private ArrayList<KeyValue> items;
	private TextView okButton;
	private ImageView backButton;
	private CheckListAdapter adapter;
	/**
	 * Label of the selected row: first the check_string extra, then the text of each tapped row.
	 * It is matched as text against item keys and valueMap keys, so it selects something only when
	 * it equals one of the labels built for the current resultCode.
	 */
	String checkString;
	private TextView titleView;
	/**
	 * Setting code from the result_code extra (305, 301, 308, 306, 307 or 313, default 0). It
	 * chooses both the list built in populateList and the writer in dispatchSetting; any other
	 * value gives an empty list.
	 */
	int resultCode;
	/**
	 * Maps each label of the current list to the number written for it. For power, sensitivity,
	 * advertising interval and secure broadcast interval this is an enum ordinal, turned back into
	 * the enum with values()[i]. For the two sampling intervals it is a plain number passed
	 * straight to the setter.
	 */
	HashMap<String, Integer> valueMap;
	private TextView tipsView;
	private MidarelConfigApplication application;
	private Beacon beacon;
	private Handler handler;
	/**
	 * hardwareModel and batteryLevel are read once from the beacon in the intent. Later callbacks
	 * that replace beacon do not update them, so list building and both formulas keep using the
	 * values from launch.
	 */
	private String hardwareModel;
	private int batteryLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);
		activityContext = this;
		initViews();
	}

	private void initViews() {
		// The handler is created while onCreate runs, so it is bound to the main thread's looper.
		// Messages sent from listener callbacks are therefore handled by handleMessage on that
		// thread.
		handler = new Handler(this);
		// The beacon extra must be present, because its model and battery level are read on the
		// next lines.
		beacon = getIntent().getParcelableExtra("extra_name_beacon");
		hardwareModel = beacon.getHardwareModelName();
		batteryLevel = beacon.getBatteryLevel();
		application = (MidarelConfigApplication) this.getApplication();
		// Registers under id 203. finish removes the same id, so callbacks keep arriving until the
		// activity finishes.
		application.addBeaconListener(203, this);
		resultCode = getIntent().getIntExtra("result_code", 0);
		checkString = getIntent().getStringExtra("check_string");
		listView = (ListView) findViewById(R.id.check_listview);
		// Must run before the adapter is created and bound: getCount reads items, and the title
		// and tips views are filled here.
		populateList(resultCode);
		adapter = new CheckListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		okButton = (TextView) findViewById(R.id.text_sensor_ok);
		okButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.check_list_back);
		backButton.setOnClickListener(this);
	}

	/**
	 * Routes the OK action to the writer for resultCode; an unknown code writes nothing. Every
	 * writer calls valueMap.get(checkString) and unboxes the result, so callers must first make
	 * sure checkString is a key, as onClick does.
	 */
	void dispatchSetting(int resultCode) {
		switch (resultCode) {
		case 305: // transmit power
			writeTransmitPower();
			break;
		case 301: // accelerometer sensitivity
			writeAccelerometerSensitivity();
			break;
		case 308: // temperature sampling interval
			writeTemperatureInterval();
			break;
		case 306: // light sampling interval
			writeLightInterval();
			break;
		case 307: // advertising interval
			writeAdvertisingInterval();
			break;
		case 313: // secure broadcast interval
			writeSecureBroadcastInterval();
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the formula by model, ignoring case, and toasts the result. A return of -1 means the
	 * power or interval has no table entry. For example, an A0 estimate at LEVEL3 gets -1 from
	 * getCurrentA0 and shows the "cannot calculate" text.
	 */
	private void showRemainingTime(TransmitPower power, AdvertisingInterval interval) {
		if (hardwareModel != null) {
			if (hardwareModel.equalsIgnoreCase("A0")) {
				remainingTime = computeRemainingTimeA0(power, interval);
			} else if (hardwareModel.equalsIgnoreCase("B0")) {
				remainingTime = computeRemainingTimeB0(power, interval);
			}
		}
		if (remainingTime == -1) {
			Toast.makeText(activityContext, getString(R.string.can_not_calcu_remain_time), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activityContext,
					getString(R.string.remaining_time) + remainingTime + getString(R.string.for_reference_only),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns batteryLevel*10 (an integer product) divided by powerValue*24/intervalMs + 0.5,
	 * truncated to int. Example: battery 100, LEVEL0 (25.15), 1285 ms gives 25.15*24/1285 ≈
	 * 0.4697, plus 0.5 is 0.9697, and 1000/0.9697 ≈ 1031.2, so 1031. Here the model must equal
	 * "B0" exactly; otherwise the result is -1.
	 */
	private int computeRemainingTimeB0(TransmitPower power, AdvertisingInterval interval) {
		int result = -1;
		if (hardwareModel != null && hardwareModel.equals("B0")) {
			double powerValue = getPowerValue(power);
			double intervalMs = getIntervalMs(interval);
			if (powerValue != -1 && intervalMs != -1) {
				result = (int) (batteryLevel * 10 / (powerValue * 24.0 / intervalMs + 0.5));
			}
		}
		return result;
	}

	/**
	 * Returns batteryLevel*2 divided by current*24/intervalMs + 0.048, truncated to int. Example:
	 * battery 100, LEVEL0 (70.6), 100 ms gives 70.6*24/100 = 16.944, plus 0.048 is 16.992, and
	 * 200/16.992 ≈ 11.77, so 11. The model must equal "A0" exactly.
	 */
	private int computeRemainingTimeA0(TransmitPower power, AdvertisingInterval interval) {
		int result = -1;
		if (hardwareModel != null && hardwareModel.equals("A0")) {
			double currentA0 = getCurrentA0(power);
			double intervalMs = getIntervalMs(interval);
			if (currentA0 != -1 && intervalMs != -1) {
				result = (int) (batteryLevel * 2 / (currentA0 * 24.0 / intervalMs + 0.048));
			}
		}
		return result;
	}

	/**
	 * Has entries only for LEVEL0 to LEVEL2, the three levels offered on A0. Any other level
	 * returns -1, which the formula passes on as -1.
	 */
	private double getCurrentA0(TransmitPower power) {
		double value = -1;
		switch (power) {
		case LEVEL0:
			value = 70.6;
			break;
		case LEVEL1:
			value = 76.0;
			break;
		case LEVEL2:
			value = 79.0;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Gives the interval length used as the divisor in both formulas. Each of the ten intervals in
	 * the advertising list has an entry; any other value returns -1.
	 */
	private double getIntervalMs(AdvertisingInterval interval) {
		double value = -1;
		switch (interval) {
		case ADVERTISING_INTERVAL_100:
			value = 100;
			break;
		case ADVERTISING_INTERVAL_152_5:
			value = 152.5;
			break;
		case ADVERTISING_INTERVAL_211_25:
			value = 211.25;
			break;
		case ADVERTISING_INTERVAL_318_75:
			value = 318.75;
			break;
		case ADVERTISING_INTERVAL_417_5:
			value = 417.5;
			break;
		case ADVERTISING_INTERVAL_546_25:
			value = 546.25;
			break;
		case ADVERTISING_INTERVAL_760:
			value = 760;
			break;
		case ADVERTISING_INTERVAL_852_5:
			value = 852.5;
			break;
		case ADVERTISING_INTERVAL_1022_5:
			value = 1022.5;
			break;
		case ADVERTISING_INTERVAL_1285:
			value = 1285;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Has entries for LEVEL0 to LEVEL7, matching the eight B0 power rows. Any other level returns
	 * -1.
	 */
	private double getPowerValue(TransmitPower power) {
		double value = -1;
		switch (power) {
		case LEVEL0:
			value = 25.15;
			break;
		case LEVEL1:
			value = 25.35;
			break;
		case LEVEL2:
			value = 25.59;
			break;
		case LEVEL3:
			value = 26.27;
			break;
		case LEVEL4:
			value = 27.32;
			break;
		case LEVEL5:
			value = 27.98;
			break;
		case LEVEL6:
			value = 30.91;
			break;
		case LEVEL7:
			value = 37.26;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Used instead of an immediate write when the tenth advertising-rate label is chosen. This
	 * method writes nothing itself; the confirm and cancel listeners are each given this activity
	 * and the dialog.
	 */
	private void showConfirmDialog() {
		HintDialog dialog = new HintDialog(this, false);
		dialog.setTitle(R.string.alert_title);
		dialog.setContent(R.string.rate_hint_content);
		dialog.setConfirmText(R.string.confirm);
		dialog.setConfirmListener(new CheckListConfirmListener(this, dialog));
		dialog.setCancelText(R.string.cancel);
		dialog.setCancelListener(new CheckListDismissListener(this, dialog));
		dialog.showDialog();
	}

	/**
	 * Rebuilds items (in display order) and valueMap together for the given code. Power rows
	 * depend on hardwareModel: 3 for A0, 8 for B0, 12 for C0. Any other model leaves both empty,
	 * so OK finds no key and writes nothing. Tips text is set only for power and advertising
	 * interval.
	 */
	private void populateList(int resultCode) {
		titleView = (TextView) findViewById(R.id.title_textview);
		tipsView = (TextView) findViewById(R.id.check_list_tv_tips);
		valueMap = new HashMap<String, Integer>();
		items = new ArrayList<KeyValue>();
		KeyValue keyValue = null;
		switch (resultCode) {
		case 305: // transmit power
			// In the loops below, each Names array is paired index by index with its Details
			// array, so the two arrays of a model must have the same length.
			String[] a0Names = { getString(R.string.min), getString(R.string.medium), getString(R.string.max) };
			String[] a0Details = { getString(R.string.text_a0_first_power), getString(R.string.text_a0_second_power),
					getString(R.string.text_a0_third_power) };
			String[] b0Names = { getString(R.string.min), getString(R.string.level1), getString(R.string.level2),
					getString(R.string.level3), getString(R.string.level4), getString(R.string.level5),
					getString(R.string.level6), getString(R.string.max) };
			String[] b0Details = { getString(R.string.text_b0_first_power), getString(R.string.text_b0_second_power),
					getString(R.string.text_b0_third_power), getString(R.string.text_b0_fourth_power),
					getString(R.string.text_b0_fifth_power), getString(R.string.text_b0_sixth_power),
					getString(R.string.text_b0_seveth_power), getString(R.string.text_b0_eighth_power) };
			String[] c0Names = { getString(R.string.min), getString(R.string.level1), getString(R.string.level2),
					getString(R.string.level3), getString(R.string.level4), getString(R.string.level5),
					getString(R.string.level6), getString(R.string.level7), getString(R.string.level8),
					getString(R.string.level9), getString(R.string.level10),
					getString(R.string.max), };
			String[] c0Details = { getString(R.string.text_c0_first_power), getString(R.string.text_c0_second_power),
					getString(R.string.text_c0_third_power), getString(R.string.text_c0_fourth_power),
					getString(R.string.text_c0_fifth_power), getString(R.string.text_c0_sixth_power),
					getString(R.string.text_c0_seveth_power), getString(R.string.text_c0_eighth_power),
					getString(R.string.text_c0_ningth_power), getString(R.string.text_c0_tenth_power),
					getString(R.string.text_c0_eleventh_power), getString(R.string.text_c0_twelfth_power) };
			tipsView.setText(getString(R.string.setting_power_tips));
			titleView.setText(getString(R.string.setting_power));
			if (hardwareModel.equalsIgnoreCase("A0")) {
				for (int i = 0; i < a0Names.length; i++) {
					keyValue = new KeyValue();
					keyValue.setKey(a0Names[i]);
					keyValue.setValue(a0Details[i]);
					items.add(keyValue);
				}
				// Keys are the same label strings as the rows, so min and max mean different
				// levels per model: max is LEVEL2 on A0, LEVEL7 on B0 and LEVEL11 on C0.
				valueMap.put(getString(R.string.min), TransmitPower.LEVEL0.ordinal());
				valueMap.put(getString(R.string.medium), TransmitPower.LEVEL1.ordinal());
				valueMap.put(getString(R.string.max), TransmitPower.LEVEL2.ordinal());
			} else if (hardwareModel.equalsIgnoreCase("B0")) {
				for (int i = 0; i < b0Names.length; i++) {
					keyValue = new KeyValue();
					keyValue.setKey(b0Names[i]);
					keyValue.setValue(b0Details[i]);
					items.add(keyValue);
				}
				valueMap.put(getString(R.string.min), TransmitPower.LEVEL0.ordinal());
				valueMap.put(getString(R.string.level1), TransmitPower.LEVEL1.ordinal());
				valueMap.put(getString(R.string.level2), TransmitPower.LEVEL2.ordinal());
				valueMap.put(getString(R.string.level3), TransmitPower.LEVEL3.ordinal());
				valueMap.put(getString(R.string.level4), TransmitPower.LEVEL4.ordinal());
				valueMap.put(getString(R.string.level5), TransmitPower.LEVEL5.ordinal());
				valueMap.put(getString(R.string.level6), TransmitPower.LEVEL6.ordinal());
				valueMap.put(getString(R.string.max), TransmitPower.LEVEL7.ordinal());
			} else if (hardwareModel.equalsIgnoreCase("C0")) {
				for (int i = 0; i < c0Names.length; i++) {
					keyValue = new KeyValue();
					keyValue.setKey(c0Names[i]);
					keyValue.setValue(c0Details[i]);
					items.add(keyValue);
				}
				valueMap.put(getString(R.string.min), TransmitPower.LEVEL0.ordinal());
				valueMap.put(getString(R.string.level1), TransmitPower.LEVEL1.ordinal());
				valueMap.put(getString(R.string.level2), TransmitPower.LEVEL2.ordinal());
				valueMap.put(getString(R.string.level3), TransmitPower.LEVEL3.ordinal());
				valueMap.put(getString(R.string.level4), TransmitPower.LEVEL4.ordinal());
				valueMap.put(getString(R.string.level5), TransmitPower.LEVEL5.ordinal());
				valueMap.put(getString(R.string.level6), TransmitPower.LEVEL6.ordinal());
				valueMap.put(getString(R.string.level7), TransmitPower.LEVEL7.ordinal());
				valueMap.put(getString(R.string.level8), TransmitPower.LEVEL8.ordinal());
				valueMap.put(getString(R.string.level9), TransmitPower.LEVEL9.ordinal());
				valueMap.put(getString(R.string.level10), TransmitPower.LEVEL10.ordinal());
				valueMap.put(getString(R.string.max), TransmitPower.LEVEL11.ordinal());
			}
			break;
		case 301: // accelerometer sensitivity
			String[] speedKey = { getString(R.string.text_close_speed), getString(R.string.text_first_speed),
					getString(R.string.text_second_speed), getString(R.string.text_third_speed) };
			titleView.setText(getString(R.string.sensor_speed));
			for (int i = 0; i < speedKey.length; i++) {
				keyValue = new KeyValue();
				keyValue.setKey(speedKey[i]);
				items.add(keyValue);
			}
			// These ordinals are turned back into AccelerometerSensitivity by values()[i] in
			// writeAccelerometerSensitivity, so they must stay ordinals of that enum.
			valueMap.put(getString(R.string.text_close_speed), AccelerometerSensitivity.DISABLED.ordinal());
			valueMap.put(getString(R.string.text_first_speed), AccelerometerSensitivity.MIN.ordinal());
			valueMap.put(getString(R.string.text_second_speed), AccelerometerSensitivity.MEDIUM.ordinal());
			valueMap.put(getString(R.string.text_third_speed), AccelerometerSensitivity.MAX.ordinal());
			break;
		case 308: // temperature sampling interval
			String[] tempKey = { getString(R.string.text_close_temp), getString(R.string.text_first_temp),
					getString(R.string.text_second_temp), getString(R.string.text_third_temp),
					getString(R.string.text_fourth_temp), getString(R.string.text_fifth_temp),
					getString(R.string.text_sixth_temp) };
			titleView.setText(getString(R.string.sensor_temp));
			for (int i = 0; i < tempKey.length; i++) {
				keyValue = new KeyValue();
				keyValue.setKey(tempKey[i]);
				items.add(keyValue);
			}
			// These numbers go unchanged to setTemperatureSamplingInterval; the first label maps
			// to 0.
			valueMap.put(getString(R.string.text_close_temp), 0);
			valueMap.put(getString(R.string.text_first_temp), 1000);
			valueMap.put(getString(R.string.text_second_temp), 2000);
			valueMap.put(getString(R.string.text_third_temp), 5000);
			valueMap.put(getString(R.string.text_fourth_temp), 10000);
			valueMap.put(getString(R.string.text_fifth_temp), 30000);
			valueMap.put(getString(R.string.text_sixth_temp), 60000);
			break;
		case 306: // light sampling interval
			String[] brightKey = { getString(R.string.text_close_brightness), getString(R.string.text_first_brightness),
					getString(R.string.text_second_brightness), getString(R.string.text_third_brightness),
					getString(R.string.text_fourth_brightness), getString(R.string.text_fifth_brightness),
					getString(R.string.text_sixth_brightness) };
			titleView.setText(getString(R.string.sensor_brightness));
			for (int i = 0; i < brightKey.length; i++) {
				keyValue = new KeyValue();
				keyValue.setKey(brightKey[i]);
				items.add(keyValue);
			}
			// Uses the same numbers as the temperature list, passed unchanged to
			// setLightSamplingInterval.
			valueMap.put(getString(R.string.text_close_brightness), 0);
			valueMap.put(getString(R.string.text_first_brightness), 1000);
			valueMap.put(getString(R.string.text_second_brightness), 2000);
			valueMap.put(getString(R.string.text_third_brightness), 5000);
			valueMap.put(getString(R.string.text_fourth_brightness), 10000);
			valueMap.put(getString(R.string.text_fifth_brightness), 30000);
			valueMap.put(getString(R.string.text_sixth_brightness), 60000);
			break;
		case 307: // advertising interval
			String[] rateKey = { getString(R.string.text_first_rate), getString(R.string.text_second_rate),
					getString(R.string.text_third_rate), getString(R.string.text_fourth_rate),
					getString(R.string.text_fifth_rate), getString(R.string.text_sixth_rate),
					getString(R.string.text_seventh_rate), getString(R.string.text_eighth_rate),
					getString(R.string.text_ninth_rate), getString(R.string.text_tenth_rate) };
			tipsView.setText(getString(R.string.setting_interval_tips));
			titleView.setText(getString(R.string.setting_rate));
			for (int i = 0; i < rateKey.length; i++) {
				keyValue = new KeyValue();
				keyValue.setKey(rateKey[i]);
				items.add(keyValue);
			}
			// Rows run from the longest interval (1285) to the shortest (100). The tenth label,
			// 100, is the one onClick sends through showConfirmDialog instead of writing.
			valueMap.put(getString(R.string.text_first_rate), AdvertisingInterval.ADVERTISING_INTERVAL_1285.ordinal());
			valueMap.put(getString(R.string.text_second_rate), AdvertisingInterval.ADVERTISING_INTERVAL_1022_5.ordinal());
			valueMap.put(getString(R.string.text_third_rate), AdvertisingInterval.ADVERTISING_INTERVAL_852_5.ordinal());
			valueMap.put(getString(R.string.text_fourth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_760.ordinal());
			valueMap.put(getString(R.string.text_fifth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_546_25.ordinal());
			valueMap.put(getString(R.string.text_sixth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_417_5.ordinal());
			valueMap.put(getString(R.string.text_seventh_rate), AdvertisingInterval.ADVERTISING_INTERVAL_318_75.ordinal());
			valueMap.put(getString(R.string.text_eighth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_211_25.ordinal());
			valueMap.put(getString(R.string.text_ninth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_152_5.ordinal());
			valueMap.put(getString(R.string.text_tenth_rate), AdvertisingInterval.ADVERTISING_INTERVAL_100.ordinal());
			break;
		case 313: // secure broadcast interval
			String[] rotationKey = { getString(R.string.text_close_rotation), getString(R.string.text_first_rotation),
					getString(R.string.text_second_rotation), getString(R.string.text_third_rotation),
					getString(R.string.text_fourth_rotation), getString(R.string.text_fifth_rotation),
					getString(R.string.text_sixth_rotation) };
			titleView.setText(getString(R.string.rotation));
			for (int i = 0; i < rotationKey.length; i++) {
				keyValue = new KeyValue();
				keyValue.setKey(rotationKey[i]);
				items.add(keyValue);
			}
			// These ordinals index SecureBroadcastInterval.values() in
			// writeSecureBroadcastInterval.
			valueMap.put(getString(R.string.text_close_rotation), SecureBroadcastInterval.DISABLED.ordinal());
			valueMap.put(getString(R.string.text_first_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_5_SECONDS.ordinal());
			valueMap.put(getString(R.string.text_second_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_MINTE.ordinal());
			valueMap.put(getString(R.string.text_third_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_HONR.ordinal());
			valueMap.put(getString(R.string.text_fourth_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY.ordinal());
			valueMap.put(getString(R.string.text_fifth_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_7_DAYS.ordinal());
			valueMap.put(getString(R.string.text_sixth_rotation), SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_30_DAYS.ordinal());
			break;
		default:
			break;
		}
	}

	/**
	 * Reads items, resultCode and checkString straight from the activity. getItem and getItemId
	 * return fixed values because onItemClick reads the tapped row's holder instead.
	 */
	class CheckListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Add views for each row.
		 *
		 * If convertView is null, which can happen either when we are building the
		 * list for the first time or when the view is scrolled off screen and being
		 * re-used, then we must inflate the views. Otherwise the recycled views are
		 * used. The ViewHolder pattern used for each row reduces the need to make
		 * findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckListViewHolder holder;
			String title;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.check_list_item, parent, false);
				holder = new CheckListViewHolder();
				holder.iconImageView = (ImageView) convertView.findViewById(R.id.check_item_imageview);
				holder.iconImageView.setVisibility(View.INVISIBLE);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.check_item_textview);
				holder.detailTextView = (TextView) convertView.findViewById(R.id.check_item_tv_detail);
				convertView.setTag(holder);
			} else {
				holder = (CheckListViewHolder) convertView.getTag();
			}
			// The row title is the item key, so it is also the string stored in checkString when
			// the row is tapped.
			title = items.get(position).getKey();
			holder.titleTextView.setText(title);
			// only the transmit power list shows a detail line
			if (resultCode == 305) {
				holder.detailTextView.setVisibility(View.VISIBLE);
				holder.detailTextView.setText(items.get(position).getValue());
			}
			// Visibility is set in both branches because a recycled row may still show the icon
			// from its previous position. A null or empty checkString marks no row.
			if (!TextUtils.isEmpty(checkString) && title.equals(checkString)) {
				holder.iconImageView.setVisibility(View.VISIBLE);
			} else {
				holder.iconImageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Goes straight to finish, which also removes the beacon listener. No result is set here, so
	 * the caller receives Activity's default RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Keep the references to the subviews from check_list_item.xml so that
	 * we don't need to call findViewById() repeatedly.
	 */
	class CheckListViewHolder {
		TextView titleTextView;
		TextView detailTextView;
		ImageView iconImageView;
	}

	@Override
	public void onClick(View v) {
		// The back icon takes the same path as the system back key.
		switch (v.getId()) {
		case R.id.check_list_back:
			onBackPressed();
			break;
		case R.id.text_sensor_ok:
			// The tenth rate, the 100 ms interval, is the only choice that asks for confirmation
			// before anything is written. checkString comes from the check_string extra or from
			// tapping a row; while it names no row, nothing is picked and nothing is written.
			if (!valueMap.containsKey(checkString)) {
				break;
			}
			if (checkString.equals(getString(R.string.text_tenth_rate))) {
				showConfirmDialog();
			} else {
				dispatchSetting(resultCode);
			}
			break;
		default:
			break;
		}
	}

	private void writeLightInterval() {
		SensorSettings sensorSettings = new SensorSettings();
		// A new SensorSettings with only the light interval set is written; valueMap.get is
		// unboxed, so checkString must be a key.
		sensorSettings.setLightSamplingInterval(valueMap.get(checkString));
		application.beaconConnection.writeSensorSettings(sensorSettings);
	}

	private void writeTemperatureInterval() {
		SensorSettings sensorSettings = new SensorSettings();
		sensorSettings.setTemperatureSamplingInterval(valueMap.get(checkString));
		application.beaconConnection.writeSensorSettings(sensorSettings);
	}

	private void writeAccelerometerSensitivity() {
		SensorSettings sensorSettings = new SensorSettings();
		// The stored ordinal indexes values(), turning the label back into the enum constant.
		sensorSettings.setAccelerometerSensitivity(AccelerometerSensitivity.values()[valueMap.get(checkString)]);
		application.beaconConnection.writeSensorSettings(sensorSettings);
	}

	private void writeSecureBroadcastInterval() {
		// Unlike the other writers, this passes the enum constant directly instead of filling a
		// settings object.
		application.beaconConnection.writeSecureBroadcastInterval(SecureBroadcastInterval.values()[valueMap.get(checkString)]);
	}

	private void writeTransmitPower() {
		BaseSettings settings = new BaseSettings();
		// BaseSettings carries only the power here; the advertising interval is written separately
		// in writeAdvertisingInterval.
		settings.setTransmitPower(TransmitPower.values()[valueMap.get(checkString)]);
		application.beaconConnection.writeBaseSettings(settings);
	}

	private void writeAdvertisingInterval() {
		BaseSettings settings = new BaseSettings();
		settings.setAdvertisingInterval(AdvertisingInterval.values()[valueMap.get(checkString)]);
		application.beaconConnection.writeBaseSettings(settings);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The label is read from the tapped row's holder, so checkString always equals a shown
		// label. notifyDataSetChanged then redraws the rows so the check icon moves. Nothing is
		// written here.
		CheckListViewHolder holder = (CheckListViewHolder) view.getTag();
		checkString = holder.titleTextView.getText().toString();
		adapter.notifyDataSetChanged();
		// A power preview pairs the tapped level with the beacon's current interval. An
		// advertising-interval preview pairs the beacon's current power with the tapped interval.
		// Only models equal to "A0" or "B0" get a preview.
		if (resultCode == 305) {
			if (beacon.getHardwareModelName().equals("A0") || beacon.getHardwareModelName().equals("B0")) {
				showRemainingTime(TransmitPower.values()[valueMap.get(checkString)], beacon.getBaseSettings().getAdvertisingInterval());
			}
		} else if (resultCode == 307) {
			if (beacon.getHardwareModelName().equals("A0") || beacon.getHardwareModelName().equals("B0")) {
				showRemainingTime(beacon.getBaseSettings().getTransmitPower(), AdvertisingInterval.values()[valueMap.get(checkString)]);
			}
		}
	}

	@Override
	public void onLightDataUpdate(Beacon beacon, double data) {

	}

	@Override
	public void onDisablePassword2(Beacon bc, int state) {

	}

	@Override
	public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState state) {

	}

	@Override
	public void onReloadSensorData2(Beacon bc, int state) {

	}

	@Override
	public void onUpdateTemperatureData2(Beacon bc, int state) {
	}

	@Override
	public void onUpdateAccelerometerCount2(Beacon bc, int state) {

	}

	@Override
	public void onConnectedState2(Beacon bc, int state, int reason) {
		// Keeps the latest beacon object. On state 1 with reason 0, message 99 is posted so the
		// disconnect dialog is shown from handleMessage on the handler's thread.
		this.beacon = bc;
		if (reason == 0 && state == 1) {
			// connection lost
			handler.sendEmptyMessage(99);
		}
	}

	@Override
	public void onPasswordWritten(Beacon bc, int state) {

	}

	@Override
	public void onFlashLightWithCommand(Beacon bc, int state) {

	}

	@Override
	public void onRequireWritePermission2(Beacon bc, int state) {

	}

	@Override
	public void onResetToFactorySettings2(Beacon bc, int state) {

	}

	@Override
	public void onResetAcceleratorCount2(Beacon bc, int state) {

	}

	@Override
	public void onWriteBaseSetting2(Beacon bc, int state) {
		// On state 0, returns the latest beacon as extra_name_beacon with RESULT_OK and finishes,
		// which also unregisters the listener. State 1 posts message 118 for the save-failure
		// dialog. Any other state only replaces beacon.
		this.beacon = bc;
		if (state == 0) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("extra_name_beacon", beacon);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (state == 1) {
			handler.sendEmptyMessage(118);
		}
	}

	@Override
	public void onWriteMajorMinor2(Beacon bc, int state) {

	}

	@Override
	public void onWriteProximityUUID2(Beacon bc, int state) {

	}

	@Override
	public void onWriteBroadcastKey2(Beacon bc, int state) {

	}

	@Override
	public void onEnableIBeacon2(Beacon bc, int state) {

	}

	@Override
	public void onDisableIBeacon2(Beacon bc, int state) {

	}

	@Override
	public void onEnableAliBeacon2(Beacon bc, int state) {

	}

	@Override
	public void onDisableAliBeacon2(Beacon bc, int state) {

	}

	@Override
	public void onEnableBackgroundEnhancement2(Beacon bc, int state) {

	}

	@Override
	public void onDisableBackgroundEnhancement2(Beacon beacon, int state) {

	}

	@Override
	public void onEnableSecondIBeacon2(Beacon beacon, int state) {

	}

	@Override
	public void onDisableSecondIBeacon2(Beacon beacon, int state) {

	}

	@Override
	public void onSecondBeaconEnableUpdate(Beacon beacon) {

	}

	@Override
	public void onSecondMajorMinorUpdate(Beacon beacon) {

	}

	@Override
	public void onSecondProximityUUIDUpdate(Beacon beacon) {

	}

	@Override
	public void onWriteSensorSetting(Beacon bc, int state) {
		// Follows the same state 0 / state 1 handling as onWriteBaseSetting2, here for sensor
		// settings.
		this.beacon = bc;
		if (state == 0) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("extra_name_beacon", beacon);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (state == 1) {
			handler.sendEmptyMessage(118);
		}
	}

	@Override
	public void onWriteSecureBroadcastInterval2(Beacon bc, int state) {
		// Follows the same state 0 / state 1 handling as onWriteBaseSetting2, here for the secure
		// broadcast interval.
		this.beacon = bc;
		if (state == 0) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("extra_name_beacon", beacon);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (state == 1) {
			handler.sendEmptyMessage(118);
		}
	}

	@Override
	public void onWriteSecondMajorMinor2(Beacon bc, int state) {

	}

	@Override
	public void onWriteSecondProximityUUID2(Beacon bc, int state) {

	}

	@Override
	public void finish() {
		// Every exit through finish removes listener 203: back icon, system back and successful
		// writes. application is null only when initViews has not yet reached its assignment.
		if (application != null) {
			application.removeBeaconListener(203);
		}
		super.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 99 shows the connection-interrupted dialog with a CheckListCancelListener bound to
		// this activity. Code 118 shows the save-failure dialog.
		switch (msg.what) {
		case 99: // device disconnected
			application.showConnectInterruptDialog(this, new CheckListCancelListener(this));
			break;
		case 118: // saving settings failed
			application.showSaveFailDialog(this);
			break;
		default:
			// Returning false for any other code lets Handler pass the message to its own
			// handleMessage.
			return false;
		}
		return true;
	}

}
