/*
 * Edits the minor value of a connected beacon in the same way as the major screen. The minor is
 * shown as four hex digits and as a decimal number. The new value is written, together with the
 * beacon's current major, through setMajorMinor. Results come back through the BeaconEventListener
 * callbacks registered under id 202. A successful write returns the updated beacon to the caller,
 * while a failed write or a state 1 connection report is handed to the handler, which shows the
 * matching dialog on the main thread.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.c.CryptoUtils;

public class SettingMinorActivity extends Activity implements Handler.Callback, View.OnClickListener,
    MidarelConfigApplication.BeaconEventListener {

  EditText minorInput;
  EditText minorDecimalInput;
  String minorExtra;
  private TextView okButton;
  private ImageView backButton;

  private Beacon beacon;
  private MidarelConfigApplication application;
  private Handler handler;
  int minorValue;

  /**
   * Both watchers receive this activity and are attached only after the fields have their first
   * text.
   */
  TextWatcher hexWatcher=new SettingMinorHexWatcher(this);
  TextWatcher decimalWatcher =new SettingMinorDecimalWatcher(this);

  private void initViews() {
    // The handler is bound to the main thread's looper here, so dialogs triggered from beacon
    // callbacks are shown on that thread.
    handler=new Handler(this);
    beacon = getIntent().getParcelableExtra("extra_name_beacon");
    minorExtra = getIntent().getStringExtra("extra_name_minor");
    minorInput = (EditText) findViewById(R.id.edit_minor);
    // %04X pads to four uppercase hex digits, so a minor of 10 shows as 000A beside a decimal 10.
    String minorString = String.format("%04X", beacon.getMinor());
    minorInput.setText(minorString);
    minorInput.setSelection(minorString.length());
    // Adding the watchers after setText keeps the initial values from reaching them.
    minorInput.addTextChangedListener(hexWatcher);
    minorDecimalInput =(EditText)findViewById(R.id.setting_minor_et_minor_decimal);
    minorDecimalInput.setText(beacon.getMinor()+"");
    minorDecimalInput.setSelection((beacon.getMinor()+"").length());
    minorDecimalInput.addTextChangedListener(decimalWatcher);

    okButton = (TextView) findViewById(R.id.text_minor_ok);
    okButton.setOnClickListener(this);
    backButton = (ImageView) findViewById(R.id.setting_minor_back);
    backButton.setOnClickListener(this);

    application = (MidarelConfigApplication) getApplication();
    // Beacon events are delivered under id 202 until finish removes that id.
    application.addBeaconListener(202, this);
  }

  private void saveMinor() {
    String minorString = minorInput.getText().toString().trim();
    // When CryptoUtils.isValidHexShort rejects the text, a hint dialog is shown and nothing is
    // written. Both of its listeners receive this activity and the dialog.
    if (!CryptoUtils.isValidHexShort(minorString)) {// not valid minor
      final HintDialog hintDialog = new HintDialog(this, false);
      hintDialog.setTitle(R.string.alert_title);
      hintDialog.setMessage(R.string.minor_do_not_correct);
      hintDialog.setOkText(R.string.confirm);
      hintDialog.setOkListener(new SettingMinorDismissListener(this, hintDialog));
      hintDialog.setCancelText(R.string.cancel);
      hintDialog.setCancelListener(new SettingMinorConfirmListener(this, hintDialog));
      hintDialog.showWithAnimation();
    } else {
      // Hex text such as 1000 becomes 4096. The major is read back from the beacon, so it stays
      // the same.
      int minor = Integer.parseInt(minorString, 16);
      int major = beacon.getMajor();
      application.setMajorMinor(major, minor);
    }
  }

  /**
   * Unused callbacks stay empty, because this screen reacts only to connection state and
   * major/minor write results.
   */
  @Override
  public void onSecondMajorMinorUpdate(Beacon beacon) {

  }

  @Override
  public void onLightDataUpdate(Beacon beacon, double lightValue) {

  }

  @Override
  public void onPasswordWritten(Beacon beacon, int errorCode) {

  }

  @Override
  public void onConnectedState2(Beacon beacon, int state, int errorCode) {
    // The stored beacon is replaced on every connection report, whether or not a dialog is shown.
    this.beacon = beacon;
    // Only error code 0 together with state 1 posts message 99. Any other combination is ignored.
    if (errorCode == 0) {
      if (state == 1) {
        handler.sendEmptyMessage(99);
      }
    }
  }

  @Override
  public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState movingState) {

  }

  @Override
  public void onSecondBeaconEnableUpdate(Beacon beacon) {

  }

  @Override
  public void onRequireWritePermission2(Beacon beacon, int state) {

  }

  @Override
  public void onSecondProximityUUIDUpdate(Beacon beacon) {

  }

  @Override
  public void onWriteBaseSetting2(Beacon beacon, int state) {

  }

  @Override
  public void onWriteSensorSetting(Beacon beacon, int state) {

  }

  @Override
  public void onWriteMajorMinor2(Beacon beacon, int state) {
    this.beacon = beacon;
    // State 0 sets RESULT_OK with the updated beacon under extra_name_beacon and closes the
    // screen. State 1 posts message 120, and other states do nothing.
    if (state == 0) {
      Intent intent = new Intent();
      intent.putExtra("extra_name_beacon", this.beacon);
      setResult(RESULT_OK, intent);
      finish();
    } else if (state == 1) {
      this.handler.sendEmptyMessage(120);
    }
  }

  @Override
  public void onWriteProximityUUID2(Beacon beacon, int state) {

  }

  @Override
  public void finish() {
    // Every exit path passes through finish, so the listener is always removed. The null check
    // covers a finish called before initViews ran.
    if (application != null) {
      application.removeBeaconListener(202);
    }
    super.finish();
  }

  @Override
  public void onResetToFactorySettings2(Beacon beacon, int state) {

  }

  @Override
  public void onResetAcceleratorCount2(Beacon beacon, int state) {

  }

  @Override
  public boolean handleMessage(Message msg) {
    // Message 99 shows the connection-interrupt dialog with a close listener bound to this
    // activity, and 120 shows the save-fail dialog. Any other code returns false so the Handler's
    // own handling runs.
    switch (msg.what) {
      case 99: {
        application.showConnectInterruptDialog(SettingMinorActivity.this, new SettingMinorCloseListener(this));
        return true;
      }
      case 120:
        application.showSaveFailDialog(this);
        return true;
    }
    return false;
  }

  @Override
  public void onReloadSensorData2(Beacon beacon, int state) {

  }

  @Override
  public void onUpdateTemperatureData2(Beacon beacon, int state) {

  }

  @Override
  public void onUpdateAccelerometerCount2(Beacon beacon, int state) {

  }

  @Override
  public void onDisablePassword2(Beacon beacon, int state) {

  }

  @Override
  public void onWriteSecureBroadcastInterval2(Beacon beacon, int state) {

  }

  @Override
  public void onWriteBroadcastKey2(Beacon beacon, int state) {

  }

  @Override
  public void onBackPressed() {
    // Back goes through finish so that the beacon listener is unregistered.
    finish();
  }

  @Override
  public void onClick(View v) {
    // OK only starts the write, and the screen closes later, in onWriteMajorMinor2, when the write
    // reports state 0.
    switch (v.getId()) {
      case R.id.text_minor_ok:
        saveMinor();
        break;
      case R.id.setting_minor_back:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override
  public void onEnableIBeacon2(Beacon beacon, int state) {

  }

  @Override
  public void onDisableIBeacon2(Beacon beacon, int state) {

  }

  @Override
  public void onEnableAliBeacon2(Beacon beacon, int state) {

  }

  @Override
  public void onDisableAliBeacon2(Beacon beacon, int state) {

  }

  @Override
  public void onEnableBackgroundEnhancement2(Beacon beacon, int state) {

  }

  @Override
  public void onDisableBackgroundEnhancement2(Beacon beacon, int state) {

  }

  @Override
  public void onFlashLightWithCommand(Beacon beacon, int state) {

  }

  @Override
  public void onWriteSecondMajorMinor2(Beacon beacon, int state) {

  }

  @Override
  public void onWriteSecondProximityUUID2(Beacon beacon, int state) {

  }

  @Override
  public void onEnableSecondIBeacon2(Beacon beacon, int state) {

  }

  @Override
  public void onDisableSecondIBeacon2(Beacon beacon, int state) {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initViews looks up views from the layout, so it must follow setContentView.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_minor);
    initViews();
  }
}
