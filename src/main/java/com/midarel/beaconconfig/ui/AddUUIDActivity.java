/*
 * Lets the user edit a beacon's proximity UUID: it reads the beacon and current UUID from the
 * intent, checks the typed value's format and asks the application to write it. It registers
 * itself as a beacon listener under ADD_UUID_ACTIVITY_REQUEST_CODE and removes itself in finish. A
 * successful write returns the beacon to the caller, while a failed write or a dropped connection
 * is routed through a Handler built in initViews, so the dialogs run on that thread.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;

public class AddUUIDActivity extends Activity implements Handler.Callback, View.OnClickListener,
		MidarelConfigApplication.BeaconEventListener {

	/**
	 * Handler message codes; their values only need to differ from each other.
	 */
	private static final int CONNECT_INTERRUPT_DURING_READING = 99;
	private static final int SAVE_FAIL = 119;
	/**
	 * Key under which this screen registers with the application; finish removes the same key.
	 */
	private static final int ADD_UUID_ACTIVITY_REQUEST_CODE = 201;

	private ImageView backButton;
	private TextView okButton;
	private Handler handler;
	private Beacon beacon;
	private MidarelConfigApplication app;

	String uuid;
	EditText uuidEdit;

	private void initViews() {

		handler = new Handler(this);

		beacon = getIntent().getParcelableExtra("extra_name_beacon");
		uuid = getIntent().getStringExtra("extra_name_uuid");

		uuidEdit = (EditText) findViewById(R.id.edit_uuid);
		uuidEdit.setText(uuid);

		backButton = (ImageView) findViewById(R.id.setting_uuid_back);
		backButton.setOnClickListener(this);

		okButton = (TextView) findViewById(R.id.text_uuid_ok);
		okButton.setOnClickListener(this);

		app = (MidarelConfigApplication) this.getApplication();
		app.addBeaconListener(ADD_UUID_ACTIVITY_REQUEST_CODE, this);

	}

	/**
	 * Needs 36 characters with dashes at indexes 8, 13, 18 and 23, and then only hex digits or
	 * dashes after lower-casing. For example "123E4567-E89B-12D3-A456-426614174000" passes, while
	 * one containing 'g' fails because result stays false once cleared. The caller always passes a
	 * non-null trimmed string.
	 */
	private boolean isValidUuid(String uuid) {
		boolean result = false;
		if (uuid.length() == 36
				&& (uuid.charAt(8) == '-' && uuid.charAt(13) == '-' && uuid
						.charAt(18) == '-' && uuid.charAt(23) == '-')) {
			result = true;
		} else {
			return false;
		}
		uuid = uuid.toLowerCase();
		for (int i = 0; i < uuid.length(); i++) {
			if ((uuid.charAt(i) < 'a' || uuid.charAt(i) > 'f')
					&& (uuid.charAt(i) > '9' || uuid.charAt(i) < '0')
					&& uuid.charAt(i) != '-') {
				result = false;
			}
		}
		return result;
	}

	private void submitUuid() {
		// Trimming keeps surrounding spaces from breaking the 36-character length check.
		String uuid = uuidEdit.getText().toString().trim();

		if (!isValidUuid(uuid)) {
			// An invalid value shows a dialog whose confirm button goes to AddUuidDismissListener
			// and whose cancel button goes to AddUuidDiscardClickListener.
			HintDialog hintDialog = new HintDialog(this, false);
			hintDialog.setTitle(R.string.alert_title);
			hintDialog.setMessage(R.string.uuid_do_not_correct);
			hintDialog.setPositiveText(R.string.confirm);
			hintDialog.setPositiveListener(new AddUuidDismissListener(this, hintDialog));
			hintDialog.setNegativeText(R.string.cancel);
			hintDialog.setNegativeListener(new AddUuidDiscardClickListener(this, hintDialog));
			hintDialog.showDialog();
		} else {
			// The write's outcome arrives later in onWriteProximityUUID2.
			app.setProximityUUID(uuid);
		}
	}

	/**
	 * Callbacks this screen has no use for are left empty.
	 */
	@Override
	public void onSecondMajorMinorUpdate(Beacon beacon) {

	}

	@Override
	public void onLightDataUpdate(Beacon beacon, double lights) {

	}

	@Override
	public void onPasswordWritten(Beacon beacon, int status) {

	}

	/**
	 * Only status 0 with state 1 raises the interrupt dialog; other combinations just store the
	 * beacon.
	 */
	@Override
	public void onConnectedState2(Beacon beacon, int state, int status) {
		this.beacon = beacon;
		if (status == 0) {
			if (state == 1) {
				handler.sendEmptyMessage(CONNECT_INTERRUPT_DURING_READING);
			}
		}

	}

	@Override
	public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState state) {

	}

	@Override
	public void onSecondBeaconEnableUpdate(Beacon beacon) {

	}

	@Override
	public void onRequireWritePermission2(Beacon beacon, int status) {

	}

	@Override
	public void onSecondProximityUUIDUpdate(Beacon beacon) {

	}

	@Override
	public void onWriteBaseSetting2(Beacon beacon, int status) {

	}

	@Override
	public void onWriteSensorSetting(Beacon beacon, int status) {

	}

	@Override
	public void onWriteMajorMinor2(Beacon beacon, int status) {

	}

	/**
	 * Status 0 returns the updated beacon to the caller and closes the screen, status 1 shows the
	 * save-failure dialog, and any other status is ignored.
	 */
	@Override
	public void onWriteProximityUUID2(Beacon beacon, int status) {
		this.beacon = beacon;
		if (status == 0) {
			Intent intent = new Intent();
			intent.putExtra("extra_name_beacon", this.beacon);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (status == 1) {
			handler.sendEmptyMessage(SAVE_FAIL);
		}
	}

	@Override
	public void onResetToFactorySettings2(Beacon beacon, int status) {

	}

	@Override
	public void onResetAcceleratorCount2(Beacon beacon, int status) {

	}

	/**
	 * Returning false for unknown codes lets the Handler fall back to its own handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case CONNECT_INTERRUPT_DURING_READING:
			app.showConnectInterruptDialog(this, new AddUuidCancelClickListener(
					this));
			break;
		case SAVE_FAIL:
			app.showSaveFailDialog(this);
			break;

		default:
			return false;
		}
		return true;
	}

	@Override
	public void onReloadSensorData2(Beacon beacon, int status) {

	}

	@Override
	public void onUpdateTemperatureData2(Beacon beacon, int status) {

	}

	@Override
	public void onUpdateAccelerometerCount2(Beacon beacon, int status) {

	}

	@Override
	public void onDisablePassword2(Beacon beacon, int status) {

	}

	@Override
	public void onWriteSecureBroadcastInterval2(Beacon beacon, int status) {

	}

	@Override
	public void onWriteBroadcastKey2(Beacon beacon, int status) {

	}

	@Override
	public void onEnableIBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void onDisableIBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void onEnableAliBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void onDisableAliBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void onEnableBackgroundEnhancement2(Beacon beacon, int status) {

	}

	@Override
	public void onDisableBackgroundEnhancement2(Beacon beacon, int status) {

	}

	@Override
	public void onFlashLightWithCommand(Beacon beacon, int status) {

	}

	@Override
	public void onWriteSecondMajorMinor2(Beacon beacon, int status) {

	}

	@Override
	public void onWriteSecondProximityUUID2(Beacon beacon, int status) {

	}

	@Override
	public void onEnableSecondIBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void onDisableSecondIBeacon2(Beacon beacon, int status) {

	}

	@Override
	public void finish() {
		// Unregistering here stops the application from calling back into a closing screen; app is
		// null only if finish runs before initViews.
		if (app != null) {
			app.removeBeaconListener(ADD_UUID_ACTIVITY_REQUEST_CODE);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Routing back through finish makes sure the listener is removed.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_uuid_back:
			onBackPressed();
			break;
		case R.id.text_uuid_ok:
			submitUuid();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_uuid);
		initViews();
	}
}
