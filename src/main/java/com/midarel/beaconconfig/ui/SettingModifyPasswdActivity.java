/*
 * Lets the user type a new password twice and, if both entries are non-empty and equal, asks the
 * application object to write it to the connected beacon. The write outcome does not come back
 * from that call. It arrives later through onPasswordWritten, which is registered under key 210 in
 * initViews and removed again in finish. On success the activity returns the beacon with RESULT_OK
 * and closes. Failures and dropped connections are posted to a Handler, and handleMessage turns
 * them into dialogs from the application object. onClick refreshes both password fields before
 * dispatching, so submitPasswd always sees the current text.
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

public class SettingModifyPasswdActivity extends Activity implements Handler.Callback, View.OnClickListener, MidarelConfigApplication.BeaconEventListener {
    private ImageView backView;
    private TextView confirmView;
    private EditText passwdEdit, confirmPasswdEdit;
    private MidarelConfigApplication app;
    /**
     * Both fields are overwritten with trimmed text on every click, including the back button, and
     * are read only by submitPasswd.
     */
    private String passwd, confirmPasswd;
    /**
     * Holds the last beacon reported by a callback; onPasswordWritten hands it back to the caller
     * in the result intent.
     */
    private Beacon beacon;
    /**
     * Callbacks only post message codes here; handleMessage does the dialog work on the thread
     * that created the handler, which is the one running onCreate.
     */
    private Handler handler;

    private void initViews() {
        // Created before the listener is registered two lines below, so a callback arriving
        // straight away can already post to it.
        handler = new Handler(this);
        app = ((MidarelConfigApplication) getApplication());
        // The key 210 must match the one passed to removeBeaconListener in finish, or this
        // activity stays registered after closing.
        app.addBeaconListener(210, this);
        backView = (ImageView) findViewById(R.id.setting_modify_passwd_back);
        backView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.text_modify_passwd);
        confirmView.setOnClickListener(this);
        passwdEdit = (EditText) findViewById(R.id.edit_modify_passwd);
        confirmPasswdEdit = (EditText) findViewById(R.id.edit_confirm_passwd);
    }

    private void submitPasswd() {
        // TextUtils.isEmpty is true for null or "", and the input was trimmed in onClick, so a
        // password of only spaces counts as empty and shows the passwd_is_null hint.
        if (!TextUtils.isEmpty(passwd) && !TextUtils.isEmpty(confirmPasswd)) {
            if (passwd.equals(confirmPasswd)) {
                // Both strings are equal here, so passing either is the same; the success or
                // failure of the write is reported later to onPasswordWritten.
                app.setPassword(confirmPasswd);
            } else {//两次输入密码不一致
                HintDialog hint = new HintDialog(this, false);
                hint.setTitle(R.string.alert_title);
                hint.setMessage(R.string.passwd_do_not_match);
                hint.setOkText(R.string.confirm);
                hint.setOkListener(new SettingPasswdDialogDismissListener(this, hint));
                hint.setCancelText(R.string.cancel);
                hint.setCancelListener(new SettingPasswdConfirmListener(this, hint));
                hint.showWithAnimation();
            }
        } else {//不能设置空密码
            HintDialog hint = new HintDialog(this, false);
            hint.setTitle(R.string.alert_title);
            hint.setMessage(R.string.passwd_is_null);
            hint.setOkText(R.string.confirm);
            hint.setOkListener(new SettingPasswdCancelListener(this, hint));
            hint.setCancelText(R.string.cancel);
            hint.setCancelListener(new SettingPasswdDismissFinishListener(this, hint));
            hint.showWithAnimation();
        }
    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {

    }

    @Override
    public void onLightDataUpdate(Beacon beacon, double lightData) {

    }

    /**
     * Result 0 sends RESULT_OK with the beacon and closes, 1 posts message 125, and any other
     * value is ignored, leaving the screen open.
     */
    @Override
    public void onPasswordWritten(Beacon beacon, int result) {
        this.beacon = beacon;
        if (result == 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_name_beacon", this.beacon);
            setResult(Activity.RESULT_OK, intent);
            // This goes through the overridden finish below, so listener 210 is removed before the
            // activity closes.
            finish();
        } else if (result == 1) {
            handler.sendEmptyMessage(125);
        }
    }

    @Override
    public void onConnectedState2(Beacon beacon, int connectState, int disconnectReason) {
        this.beacon = beacon;
        // Only the pair disconnectReason 0 and connectState 1 raises the interrupt dialog; every
        // other combination is ignored here.
        if (disconnectReason == 0 && connectState == 1) {
            handler.sendEmptyMessage(99);
        }
    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState movingState) {

    }

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {

    }

    @Override
    public void onRequireWritePermission2(Beacon beacon, int result) {

    }

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {

    }

    @Override
    public void onWriteBaseSetting2(Beacon beacon, int result) {

    }

    @Override
    public void onWriteSensorSetting(Beacon beacon, int result) {

    }

    @Override
    public void onWriteMajorMinor2(Beacon beacon, int result) {

    }

    @Override
    public void onWriteProximityUUID2(Beacon beacon, int result) {

    }

    @Override
    public void finish() {
        // This runs on every close path and keeps the result set before it (RESULT_OK or 312).
        // app is set only in initViews, so this guard covers finish() being called before that.
        if (app != null) {
            app.removeBeaconListener(210);
        }
        super.finish();
    }

    @Override
    public void onResetToFactorySettings2(Beacon beacon, int result) {

    }

    @Override
    public void onResetAcceleratorCount2(Beacon beacon, int result) {

    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false for unknown codes lets the Handler fall through to its own
        // handleMessage, which handles nothing here.
        boolean ret = true;
        switch (message.what) {
            case 125:
                app.showSaveFailDialog(this);
                break;
            case 99:
                // The close listener receives this activity, so the dialog's button can act on
                // this screen.
                app.showConnectInterruptDialog(this, new SettingPasswdCloseListener(this));
                break;
            default:
                ret = false;
        }
        return ret;
    }

    @Override
    public void onReloadSensorData2(Beacon beacon, int result) {

    }

    @Override
    public void onUpdateTemperatureData2(Beacon beacon, int result) {

    }

    @Override
    public void onUpdateAccelerometerCount2(Beacon beacon, int result) {

    }

    @Override
    public void onDisablePassword2(Beacon beacon, int result) {

    }

    @Override
    public void onWriteSecureBroadcastInterval2(Beacon beacon, int result) {

    }

    @Override
    public void onWriteBroadcastKey2(Beacon beacon, int result) {

    }

    @Override
    public void onBackPressed() {
        // Back goes through finish() so the listener is removed.
        // super.onBackPressed is never called.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so a submit always uses what is in the fields at the moment of
        // the click.
        passwd = passwdEdit.getText().toString().trim();
        confirmPasswd = confirmPasswdEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.setting_modify_passwd_back:
                onBackPressed();
                break;
            case R.id.text_modify_passwd:
                submitPasswd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks in this
        // layout.
        setContentView(R.layout.activity_modify_passwd);
        initViews();
    }

    @Override
    public void onEnableIBeacon2(Beacon beacon, int result) {

    }

    @Override
    public void onDisableIBeacon2(Beacon beacon, int result) {

    }

    @Override
    public void onEnableAliBeacon2(Beacon beacon, int result) {

    }

    @Override
    public void onDisableAliBeacon2(Beacon beacon, int result) {

    }

    @Override
    public void onEnableBackgroundEnhancement2(Beacon beacon, int result) {

    }

    @Override
    public void onDisableBackgroundEnhancement2(Beacon beacon, int result) {

    }

    @Override
    public void onFlashLightWithCommand(Beacon beacon, int result) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int result) {

    }

    @Override
    public void onWriteSecondProximityUUID2(Beacon beacon, int result) {

    }

    @Override
    public void onEnableSecondIBeacon2(Beacon beacon, int result) {

    }

    @Override
    public void onDisableSecondIBeacon2(Beacon beacon, int result) {

    }
}
