/*
 * Edits the major value of a connected beacon and writes it through the application. The beacon
 * comes in as an intent extra, and its major is shown both as four hex digits and as a decimal
 * number, each field with its own text watcher. Saving sends the new major, together with the
 * beacon's current minor, to setMajorMinor. The outcome arrives through the BeaconEventListener
 * callbacks registered under id 202. Success returns the updated beacon as the activity result,
 * while a failed write or a state 1 connection report goes through the handler to show a dialog.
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

public class SettingMajorActivity extends Activity implements Handler.Callback, View.OnClickListener,
    MidarelConfigApplication.BeaconEventListener {
  EditText majorInput;
  EditText majorDecimalInput;
  String majorExtra;
  private ImageView backButton;
  private TextView okButton;
  private Beacon beacon;
  private MidarelConfigApplication application;
  private Handler handler;
  int majorValue;

  /**
   * Both watchers are built with this activity but are attached only in initViews, after each
   * field's initial text is set.
   */
  TextWatcher hexWatcher = new MajorHexTextWatcher(this);
  TextWatcher decimalWatcher = new MajorDecimalTextWatcher(this);

  private void initViews() {
    // The handler is created in initViews on the main thread, so messages posted from the beacon
    // callbacks are handled on that thread.
    this.handler = new Handler(this);
    this.beacon = this.getIntent().getParcelableExtra("extra_name_beacon");
    this.majorExtra = this.getIntent().getStringExtra("extra_name_major");
    this.majorInput = (EditText) this.findViewById(R.id.edit_major);
    // The major is padded to four uppercase hex digits, so 258 gives 0102, while the decimal field
    // shows 258.
    String majorString = String.format("%04X", this.beacon.getMajor());
    this.majorInput.setText(majorString);
    this.majorInput.setSelection(majorString.length());
    // Attaching the watcher after setText keeps the initial fill from reaching the watcher.
    this.majorInput.addTextChangedListener(this.hexWatcher);
    this.majorDecimalInput = (EditText) this.findViewById(R.id.setting_major_et_major_decimal);
    this.majorDecimalInput.setText("" + this.beacon.getMajor());
    this.majorDecimalInput.setSelection(("" + this.beacon.getMajor()).length());
    this.majorDecimalInput.addTextChangedListener(this.decimalWatcher);
    this.okButton = (TextView) this.findViewById(R.id.text_major_ok);
    this.okButton.setOnClickListener(this);
    this.backButton = (ImageView) this.findViewById(R.id.setting_major_back);
    this.backButton.setOnClickListener(this);
    this.application = (MidarelConfigApplication) this.getApplication();
    // Registering under 202 routes beacon events to this activity, and finish removes the same id.
    this.application.addBeaconListener(202, this);
  }

  private void saveMajor() {
    String majorString = this.majorInput.getText().toString().trim();
    // Text that CryptoUtils.isValidHexShort rejects opens a two-button hint dialog instead of
    // writing. Each button's listener receives this activity and the dialog.
    if (!CryptoUtils.isValidHexShort(majorString)) {
      HintDialog hintDialog = new HintDialog(this, false);
      hintDialog.setTitle(R.string.alert_title);
      hintDialog.setMessage(R.string.major_do_not_correct);
      hintDialog.setOkText(R.string.confirm);
      hintDialog.setOkListener(new MajorDismissListener(this, hintDialog));
      hintDialog.setCancelText(R.string.cancel);
      hintDialog.setCancelListener(new MajorDiscardListener(this, hintDialog));
      hintDialog.showWithAnimation();
    } else {
      // The text is parsed as hex, so 00FF becomes 255. The minor is taken unchanged from the
      // beacon, so only the major changes. No result is set here; the outcome returns through
      // onWriteMajorMinor2.
      int major = Integer.parseInt(majorString, 16);
      int minor = this.beacon.getMinor().intValue();
      this.application.setMajorMinor(major, minor);
    }
  }

  /**
   * The callbacks this screen does not need are left empty. Only connection state and major/minor
   * write results are handled.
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
    // The latest beacon object is kept even when no dialog follows.
    this.beacon = beacon;
    // Only state 1 with error code 0 leads to the connection-interrupt dialog, which is posted as
    // message 99.
    if (errorCode == 0 && state == 1) {
      this.handler.sendEmptyMessage(99);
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
    // State 0 returns the updated beacon under extra_name_beacon with RESULT_OK and closes the
    // screen. State 1 posts message 120 for the save-fail dialog, and any other state is ignored.
    if (state == 0) {
      Intent intent = new Intent();
      intent.putExtra("extra_name_beacon", this.beacon);
      this.setResult(RESULT_OK, intent);
      this.finish();
    } else if (state == 1) {
      this.handler.sendEmptyMessage(120);
    }

  }

  @Override
  public void onWriteProximityUUID2(Beacon beacon, int state) {
  }

  @Override
  public void finish() {
    // Unregistering in finish covers every exit, both the back button and a successful write. The
    // null check covers a finish that happens before initViews has set application.
    if (this.application != null) {
      this.application.removeBeaconListener(202);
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
  public boolean handleMessage(Message message) {
    boolean handled = true;
    switch (message.what) {
      case 99:
        this.application.showConnectInterruptDialog(this, new MajorCloseListener(this));
        break;
      case 120:
        this.application.showSaveFailDialog(this);
        break;
      default:
        // Unknown codes return false, so the Handler falls back to its own handleMessage.
        handled = false;
    }

    return handled;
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
    // Back goes through finish so that the beacon listener is removed.
    this.finish();
  }

  @Override
  public void onClick(View view) {
    // The OK click only starts a write, and the screen stays open until a write result arrives.
    switch (view.getId()) {
      case R.id.setting_major_back:
        this.onBackPressed();
        break;
      case R.id.text_major_ok:
        this.saveMajor();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_setting_major);
    // initViews needs the layout's views, so it runs after setContentView.
    this.initViews();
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
}
