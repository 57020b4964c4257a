/*
 * Screen for editing a beacon's second minor. onCreate inflates the layout, and initViews reads
 * the beacon from the intent, fills a hex field and a decimal field with its second minor, and
 * registers this activity with the application under key 212. OK validates the hex text and asks
 * the application to write it along with the current second major. onWriteSecondMajorMinor2 either
 * returns the beacon and closes, or posts a save-fail message. Connection callbacks post message
 * 99 to a main-thread handler that shows the interrupt dialog, and finish unregisters key 212.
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
import com.midarel.beacon.kit.MidarelBeaconConnection;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.c.CryptoUtils;

/**
 * Only these beacon callbacks act: the second-setting refresh callbacks, onConnectedState2 and
 * onWriteSecondMajorMinor2. The rest are empty.
 */
public class SettingSecondMinorActivity extends Activity implements Handler.Callback, View.OnClickListener, MidarelConfigApplication.BeaconEventListener {
    EditText minorHexEdit;
    EditText minorDecimalEdit;
    private ImageView backView;
    private TextView okView;
    private MidarelConfigApplication app;
    /**
     * Every non-empty beacon callback replaces this snapshot, so confirmMinor reads a current
     * second major.
     */
    private Beacon beacon;
    private Handler handler;
    String secondMinorExtra;
    int minorValue;
    /**
     * Both watchers receive this activity and are attached only after initViews has filled the two
     * fields.
     */
    TextWatcher hexWatcher = new SettingSecondMinorHexWatcher(this);
    TextWatcher decimalWatcher = new SettingSecondMinorDecimalWatcher(this);

    // 初始化控件
    private void initViews() {
        // 初始化数据
        handler = new Handler(this);
        // The beacon extra is dereferenced below without a check, so the caller must supply it.
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        secondMinorExtra = getIntent().getStringExtra("extra_name_second_minor");

        // 初始化 view
        minorHexEdit = findViewById(R.id.edit_minor);
        // The format gives four uppercase hex digits, zero-padded. For example, a second minor of
        // 258 shows as 0102 here and as 258 in the decimal field.
        String minorHex = String.format("%04X", beacon.getSecondMinor());
        minorHexEdit.setText(minorHex);
        // Moves the cursor to the end of the prefilled text.
        minorHexEdit.setSelection(minorHex.length());
        // The watcher is added after setText, so the initial fill does not fire it.
        minorHexEdit.addTextChangedListener(hexWatcher);

        minorDecimalEdit = findViewById(R.id.setting_minor_et_minor_decimal);
        minorDecimalEdit.setText("" + beacon.getSecondMinor());
        minorDecimalEdit.setSelection(("" + beacon.getSecondMinor()).length());
        minorDecimalEdit.addTextChangedListener(decimalWatcher);

        okView = findViewById(R.id.text_minor_ok);
        okView.setOnClickListener(this);
        backView = findViewById(R.id.setting_minor_back);
        backView.setOnClickListener(this);

        app = (MidarelConfigApplication) getApplication();
        // Key 212 must match the removeBeaconListener call in finish.
        app.addBeaconListener(212, this);
    }

    /**
     * Only the trimmed hex field is read. Text that fails isValidHexShort opens a popup and
     * nothing is written. Valid text is parsed in base 16 (0102 becomes 258) and sent with the
     * cached beacon's second major, so only the minor changes. The outcome arrives later through
     * onWriteSecondMajorMinor2.
     */
    private void confirmMinor() {
        String minor = minorHexEdit.getText().toString().trim();
        if(!CryptoUtils.isValidHexShort(minor)) {
            // 输入非法弹出对话框
            PopupDialog dialog = new PopupDialog(this, false);
            dialog.setTitle(R.string.alert_title);
            dialog.setMessage(R.string.minor_do_not_correct);
            dialog.setOkText(R.string.confirm);
            dialog.setOkListener(new SettingSecondMinorDismissListener(this, dialog));
            dialog.setCancelText(R.string.cancel);
            dialog.setCancelListener(new SettingSecondMinorConfirmListener(this, dialog));
            dialog.showWithAnimation();
        } else {
            app.setSecondMajorMinor(beacon.getSecondMajor(), Integer.parseInt(minor, 16));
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
        // Status 0 with state 1, or a remote disconnect, posts message 99. Other combinations are
        // ignored, apart from refreshing the cached beacon.
        if (status == 0) {
            if (state == 1) {
                handler.sendEmptyMessage(99);
            }
        } else if (status == MidarelBeaconConnection.DISCONNECTED_BY_REMOTE_DEVICE) {
            handler.sendEmptyMessage(99);
        }
    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState state) {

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
        // key-212 listener added in initViews.
        if(app != null) {
            app.removeBeaconListener(212);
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
        // Known codes return true. Unknown codes return false, which lets the Handler fall back to
        // its own handleMessage.
        boolean result = true;
        switch (msg.what) {
            case 99: {
                // connect interrupt
                app.showConnectInterruptDialog(SettingSecondMinorActivity.this, new SettingSecondMinorCloseListener(this));
                break;
            }
            case 120: {
                // Save Fail
                app.showSaveFailDialog(SettingSecondMinorActivity.this);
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
    public void onFlashLightWithCommand(Beacon beacon, int state) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int state) {
        this.beacon = beacon;
        // On state 0, returns the refreshed beacon with RESULT_OK and closes. On state 1, posts
        // 120 for the save-fail dialog. Other states only update the cached beacon.
        if (state == 0) {
            // 更新成功
            Intent data = new Intent();
            data.putExtra("extra_name_beacon", this.beacon);
            setResult(RESULT_OK, data);
            finish();
        }

        if (state == 1) {
            // 更新失败
            handler.sendEmptyMessage(120);
        }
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

    /**
     * Closes without setting a result, and goes through finish so the beacon listener is removed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.text_minor_ok: {
                confirmMinor();
                break;
            }
            case R.id.setting_minor_back: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_minor);
        // initViews must follow setContentView, because it looks up views in that layout.
        initViews();
    }
}
