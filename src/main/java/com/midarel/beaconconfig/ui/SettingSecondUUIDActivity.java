/*
 * Screen for editing a beacon's second proximity UUID. initViews reads the beacon from the intent,
 * prefills the text field with its second UUID, registers this activity with the application under
 * key 211, and wires OK, back and four preset rows. OK checks the text against the 8-4-4-4-12 hex
 * layout and, if it passes, asks the application to write it. The outcome arrives through
 * onWriteSecondProximityUUID2. Connection loss and save failure are posted as messages 99 and 119
 * to a main-thread handler that shows the matching dialog, and finish unregisters key 211.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;

public class SettingSecondUUIDActivity extends Activity implements View.OnClickListener, MidarelConfigApplication.BeaconEventListener, Handler.Callback {
    EditText uuidEdit;
    private ImageView backView;
    private TextView okView;
    private MidarelConfigApplication app;
    private RelativeLayout midarelLayout;
    private RelativeLayout airlocateLayout;
    private RelativeLayout estimoteLayout;
    private RelativeLayout wxLayout;
    /**
     * Replaced by every non-empty beacon callback. On a successful write, the extras are built
     * from it.
     */
    private Beacon beacon;
    private Handler handler;
    /**
     * Holds the second UUID read from the beacon at start, and is used to prefill the field.
     */
    String secondUuid;

    // 初始化控件
    private void initViews() {
        // 初始化数据
        handler = new Handler(this);
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        // The value comes from the beacon parcel rather than a separate extra, so the beacon extra
        // must be present.
        secondUuid = beacon.getSecondProximityUUID();

        // 初始化 view
        uuidEdit = findViewById(R.id.edit_uuid);
        uuidEdit.setText(secondUuid);
        backView = findViewById(R.id.setting_uuid_back);
        backView.setOnClickListener(this);
        okView = findViewById(R.id.text_uuid_ok);
        okView.setOnClickListener(this);

        app = (MidarelConfigApplication)getApplication();
        // Key 211 must match the removeBeaconListener call in finish.
        app.addBeaconListener(211, this);

        // Each preset row only replaces the field text with a UUID string resource. Nothing is
        // written until OK is pressed.
        midarelLayout = findViewById(R.id.setting_uuid_rl_midarel_uuid);
        midarelLayout.setOnClickListener(this);
        airlocateLayout = findViewById(R.id.setting_uuid_rl_airlocate_uuid);
        airlocateLayout.setOnClickListener(this);
        estimoteLayout = findViewById(R.id.setting_uuid_rl_estimote_uuid);
        estimoteLayout.setOnClickListener(this);
        wxLayout = findViewById(R.id.setting_uuid_rl_wx_uuid);
        wxLayout.setOnClickListener(this);
    }

    /**
     * Accepts only strings of 36 characters with dashes at indexes 8, 13, 18 and 23, where every
     * character is a hex digit in either case or a dash. isValid becomes true only when the loop
     * reaches the last index without breaking. For example, an empty string fails the length test,
     * and a G at index 0 breaks at once, so false is returned.
     */
    private boolean isValidUuid(String uuid) {
        boolean isValid = false;
        // xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
        if (uuid.length() == 36
                && (uuid.charAt(8) == '-' && uuid.charAt(13) == '-' && uuid.charAt(18) == '-'
                && uuid.charAt(23) == '-')) {
            // Lowercasing lets A to F pass the a to f test. It changes only this local copy, so
            // confirmUuid still sends the text as typed.
            uuid = uuid.toLowerCase();
            for (int i = 0; i < uuid.length(); i++) {
                if ((uuid.charAt(i) >= 'a' && uuid.charAt(i) <= 'f')
                        || (uuid.charAt(i) <= '9' && uuid.charAt(i) >= '0')
                        || uuid.charAt(i) == '-') {
                    if (i == uuid.length() - 1) {
                        isValid = true;
                    }
                } else {
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Text that fails isValidUuid opens a popup and nothing is sent. Valid text goes to
     * setSecondProximityUUID, and the result comes back through onWriteSecondProximityUUID2.
     */
    private void confirmUuid() {
        String uuid = uuidEdit.getText().toString().trim();
        if(!isValidUuid(uuid)) {
            PopupDialog dialog = new PopupDialog(this, false);
            dialog.setTitle(R.string.alert_title);
            dialog.setMessage(R.string.uuid_do_not_correct);
            dialog.setOkText(R.string.confirm);
            dialog.setOkListener(new SettingSecondUUIDDismissListener(this, dialog));
            dialog.setCancelText(R.string.cancel);
            dialog.setCancelListener(new SettingSecondUUIDConfirmListener(this, dialog));
            dialog.showWithAnimation();
        } else {
            app.setSecondProximityUUID(uuid);
        }
    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {
        this.beacon = beacon;
    }

    @Override
    public void onLightDataUpdate(Beacon beacon, double lux) {

    }

    @Override
    public void onPasswordWritten(Beacon beacon, int status) {
    }

    @Override
    public void onConnectedState2(Beacon beacon, int state, int status) {
        this.beacon = beacon;
        // Status 0 with state 1, or a remote disconnect, posts message 99. Other combinations only
        // refresh the cached beacon.
        if (status == 0) {
            if (state == 1) {
                handler.sendEmptyMessage(99);
            }
        } else if (status == MidarelBeaconConnection.DISCONNECTED_BY_REMOTE_DEVICE) {
            handler.sendEmptyMessage(99);
        }
    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState lastState) {

    }

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {
        this.beacon = beacon;
    }

    @Override
    public void onRequireWritePermission2(Beacon beacon, int requiredPermissions) {

    }

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {
        this.beacon = beacon;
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

    @Override
    public void onWriteProximityUUID2(Beacon beacon, int status) {

    }

    @Override
    public void finish() {
        // app stays null if finish runs before initViews assigns it. Otherwise this removes the
        // key-211 listener.
        if(app != null) {
            app.removeBeaconListener(211);
        }
        super.finish();
    }

    @Override
    public void onResetToFactorySettings2(Beacon beacon, int status) {

    }

    @Override
    public void onResetAcceleratorCount2(Beacon beacon, int status) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 99 and 119 are handled and return true. Any other code returns false, so Handler's
        // own handleMessage runs.
        boolean result = true;
        switch (msg.what) {
            case 99: {
                // connect interrupt
                app.showConnectInterruptDialog(SettingSecondUUIDActivity.this, new SettingSecondUUIDCloseListener(this));
                break;
            }
            case 119: {
                // Save Fail
                app.showSaveFailDialog(SettingSecondUUIDActivity.this);
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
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
    public void onDisableIBeacon2(Beacon beacon, int status){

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
    public void onFlashLightWithCommand(Beacon beacon, int state) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int state) {

    }

    /**
     * State 0 returns the beacon plus the second UUID it was written with, then closes. State 1
     * shows the save-fail dialog. Other states are ignored.
     */
    @Override
    public void onWriteSecondProximityUUID2(Beacon beacon, int state) {
        this.beacon = beacon;
        if (state == 0) {
            // 更新成功
            Intent data = new Intent();
            data.putExtra("extra_name_beacon", this.beacon);
            data.putExtra("extra_name_second_beacon_uuid", this.beacon.getSecondProximityUUID());
            setResult(RESULT_OK, data);
            finish();
        }

        if (state == 1) {
            // 更新失败
            handler.sendEmptyMessage(119);
        }
    }

    @Override
    public void onEnableSecondIBeacon2(Beacon beacon, int state) {

    }

    @Override
    public void onDisableSecondIBeacon2(Beacon beacon, int state) {

    }

    /**
     * Closes without setting a result, and goes through finish so the beacon listener is removed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.text_uuid_ok: {
                confirmUuid();
                break;
            }
            case R.id.setting_uuid_back: {
                onBackPressed();
                break;
            }
            case R.id.setting_uuid_rl_midarel_uuid: {
                uuidEdit.setText(getString(R.string.midarel_uuid));
                break;
            }
            case R.id.setting_uuid_rl_airlocate_uuid: {
                uuidEdit.setText(getString(R.string.airlocate_uuid));
                break;
            }
            case R.id.setting_uuid_rl_estimote_uuid: {
                uuidEdit.setText(getString(R.string.estimote_uuid));
                break;
            }
            case R.id.setting_uuid_rl_wx_uuid: {
                uuidEdit.setText(getString(R.string.wx_uuid));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_uuid);
        // initViews must run after setContentView, because it looks up views in this layout.
        initViews();
    }
}
