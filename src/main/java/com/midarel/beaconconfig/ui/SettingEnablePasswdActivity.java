/*
 * Collects a new password twice and, when both entries match, asks the application to write it;
 * the outcome arrives later through onPasswordWritten. initViews registers this activity with the
 * application under key 208, and finish removes it. Write errors and connection drops become
 * handler messages 121 and 99, and handleMessage shows the matching application dialog on the
 * thread that created the handler. On success the updated beacon is returned to the caller under
 * "extra_name_beacon".
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;

public class SettingEnablePasswdActivity extends Activity implements Handler.Callback, View.OnClickListener, MidarelConfigApplication.BeaconEventListener {
    /**
     * Set from the trimmed fields on every click, so submitPasswd sees the values as they were at
     * the moment of the tap.
     */
    private String passwd;
    private String confirmPasswd;
    private ImageView backView;
    private TextView enableView;
    private EditText passwdEdit;
    private EditText confirmEdit;
    /**
     * Created with this activity as its callback, so posted messages are handled in handleMessage.
     */
    private Handler handler;
    private MidarelConfigApplication app;
    private Beacon beacon;

    private void initViews() {
        handler = new Handler(this);
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        app = (MidarelConfigApplication) getApplication();
        // Key 208 must match the key removed in finish.
        app.addBeaconListener(208, this);
        backView = (ImageView) findViewById(R.id.setting_enable_passwd_back);
        backView.setOnClickListener(this);
        enableView = (TextView) findViewById(R.id.text_enable_passwd);
        enableView.setOnClickListener(this);
        passwdEdit = (EditText) findViewById(R.id.edit_enable_passwd);
        confirmEdit = (EditText) findViewById(R.id.edit_confirm_passwd);
    }

    /**
     * If either field is blank after trimming, a dialog offers to refill or cancel. If the entries
     * differ, a dialog offers confirm or cancel. Only two equal, non-empty values reach
     * app.setPassword. Nothing closes here on success; the screen waits for onPasswordWritten.
     */
    private void submitPasswd() {
        if (TextUtils.isEmpty(passwd) || TextUtils.isEmpty(confirmPasswd)) {
            HintDialog dialog = new HintDialog(this, false);
            dialog.setTitle(R.string.alert_title);
            dialog.setMessage(R.string.passwd_is_null);
            dialog.setConfirmText(R.string.refill);
            dialog.setConfirmListener(new EnablePasswdHideListener(this, dialog));
            dialog.setCancelText(R.string.cancel);
            dialog.setCancelListener(new EnablePasswdCancelListener(this, dialog));
            dialog.showDialog();
        } else if (!passwd.equals(confirmPasswd)) {
            HintDialog dialog = new HintDialog(this, false);
            dialog.setTitle(R.string.alert_title);
            dialog.setMessage(R.string.passwd_do_not_match);
            dialog.setConfirmText(R.string.confirm);
            dialog.setConfirmListener(new EnablePasswdDismissListener(this, dialog));
            dialog.setCancelText(R.string.cancel);
            dialog.setCancelListener(new EnablePasswdFinishListener(this, dialog));
            dialog.showDialog();
        } else {
            app.setPassword(passwd);
        }
    }

    /**
     * Goes straight to finish, so the key 208 listener is removed; no result is set on this path.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the back button, before the switch picks
        // the action.
        passwd = passwdEdit.getText().toString().trim();
        confirmPasswd = confirmEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.setting_enable_passwd_back:
                onBackPressed();
                break;
            case R.id.text_enable_passwd:
                submitPasswd();
                break;
            default:
                break;
        }
    }

    /**
     * Code 0 returns the updated beacon and closes; code 1 posts message 121 for the save-failure
     * dialog; any other code only stores the beacon.
     */
    @Override
    public void onPasswordWritten(Beacon beacon, int errorCode) {
        this.beacon = beacon;
        if (errorCode == 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_name_beacon", this.beacon);
            setResult(RESULT_OK, intent);
            finish();
        } else if (errorCode == 1) {
            handler.sendEmptyMessage(121);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_passwd);
        initViews();
    }

    /**
     * Returns false for any other message code, so under the Handler.Callback contract the
     * Handler's own handleMessage still receives it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 99:
                app.showConnectInterruptDialog(this, new EnablePasswdCloseListener(this));
                break;
            case 121:
                app.showSaveFailDialog(this);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The empty callbacks exist only because BeaconEventListener requires them; this screen reacts
     * only to the password write and to connection state.
     */
    @Override
    public void onFlashLightWithCommand(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSensorSetting(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteBaseSetting2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteMajorMinor2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int i) {

    }

    @Override
    public void onWriteProximityUUID2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSecondProximityUUID2(Beacon beacon, int i) {

    }

    /**
     * Only result 0 with connect state 1 shows the connection-interrupted dialog.
     */
    @Override
    public void onConnectedState2(Beacon beacon, int connectState, int result) {
        this.beacon = beacon;
        if (result == 0) {
            if (connectState == 1) {
                handler.sendEmptyMessage(99);
            }
        }
    }

    @Override
    public void onRequireWritePermission2(Beacon beacon, int i) {

    }

    @Override
    public void onResetToFactorySettings2(Beacon beacon, int i) {

    }

    @Override
    public void onReloadSensorData2(Beacon beacon, int i) {

    }

    @Override
    public void onUpdateTemperatureData2(Beacon beacon, int i) {

    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState movingState) {

    }

    @Override
    public void onLightDataUpdate(Beacon beacon, double v) {

    }

    @Override
    public void onResetAcceleratorCount2(Beacon beacon, int i) {

    }

    @Override
    public void onUpdateAccelerometerCount2(Beacon beacon, int i) {

    }

    @Override
    public void onDisablePassword2(Beacon beacon, int i) {

    }

    @Override
    public void onEnableSecondIBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onDisableSecondIBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {

    }

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {

    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {

    }

    @Override
    public void onWriteSecureBroadcastInterval2(Beacon beacon, int i) {

    }

    @Override
    public void onWriteBroadcastKey2(Beacon beacon, int i) {

    }

    @Override
    public void onEnableIBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onDisableIBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onEnableAliBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onDisableAliBeacon2(Beacon beacon, int i) {

    }

    @Override
    public void onEnableBackgroundEnhancement2(Beacon beacon, int i) {

    }

    @Override
    public void onDisableBackgroundEnhancement2(Beacon beacon, int i) {

    }

    /**
     * Deregisters key 208 on both the back path and a successful write. app is null only if
     * initViews never reached the line that sets it.
     */
    @Override
    public void finish() {
        if (app != null) {
            app.removeBeaconListener(208);
        }
        super.finish();
    }
}
