/*
 * Edits the beacon's second major value, shown in two linked fields: a four-digit uppercase hex
 * field and a decimal field. Both are filled from the beacon passed in the intent. The OK button
 * validates the hex text with CryptoUtils.isValidHexShort and sends the parsed value to the
 * application, keeping the beacon's current second minor. The outcome arrives at
 * onWriteSecondMajorMinor2 through listener 202, which is registered in initViews and removed in
 * finish. A success returns the beacon with RESULT_OK; failures and dropped connections are posted
 * to the Handler, and handleMessage shows the matching dialog.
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

public class SettingSecondMajorActivity extends Activity implements Handler.Callback, View.OnClickListener, MidarelConfigApplication.BeaconEventListener {
    private ImageView backView;
    private TextView okView;
    EditText majorEdit,majorDecimalEdit;
    private MidarelConfigApplication app;
    /**
     * Kept current by several callbacks, so a later submit reads a fresh second minor from it.
     */
    private Beacon beacon;
    String secondMajorStr;
    private Handler handler;
    int majorValue;

    private void initViews() {
        handler = new Handler(this);
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        secondMajorStr = getIntent().getStringExtra("extra_name_second_major");
        majorEdit = (EditText) findViewById(R.id.edit_major);
        // The %04X format pads to four uppercase hex digits; for example, a major of 26 shows as
        // 001A, while the decimal field shows 26.
        String str=String.format("%04X",beacon.getSecondMajor());
        majorEdit.setText(str);
        majorEdit.setSelection(str.length());
        // Attached after setText, so setting the initial text does not trigger the watcher; only
        // later edits do.
        majorEdit.addTextChangedListener(hexWatcher);

        //显示十进制的二级Major
        majorDecimalEdit=(EditText)findViewById(R.id.setting_major_et_major_decimal);
        majorDecimalEdit.setText(""+beacon.getSecondMajor());
        majorDecimalEdit.setSelection((""+beacon.getSecondMajor()).length());
        majorDecimalEdit.addTextChangedListener(decimalWatcher);
        okView = (TextView) findViewById(R.id.text_major_ok);
        okView.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.setting_major_back);
        backView.setOnClickListener(this);
        app = ((MidarelConfigApplication) getApplication());
        // Registered last, after every view exists; the key 202 must match the one removed in
        // finish.
        app.addBeaconListener(202, this);
    }

    /**
     * Field initializers run while the activity is constructed, before onCreate, so both watchers
     * exist when initViews attaches them.
     */
    TextWatcher hexWatcher=new SettingSecondMajorHexWatcher(this);
    TextWatcher decimalWatcher=new SettingSecondMajorDecimalWatcher(this);

    private void submitSecondMajor() {
        String hexStr = majorEdit.getText().toString().trim();
        if (CryptoUtils.isValidHexShort(hexStr)) {
            // Integer.parseInt with radix 16 turns, for example, 001A into 26. The second minor is
            // passed unchanged from the current beacon, so only the major is rewritten.
            app.setSecondMajorMinor(Integer.parseInt(hexStr, 16), beacon.getSecondMinor());
        } else {
            HintDialog hint = new HintDialog(this, false);
            hint.setTitle(R.string.alert_title);
            hint.setMessage(R.string.major_do_not_correct);
            hint.setOkText(R.string.confirm);
            hint.setOkListener(new SettingSecondMajorDismissListener(this, hint));
            hint.setCancelText(R.string.cancel);
            hint.setCancelListener(new SettingSecondMajorConfirmListener(this, hint));
            hint.showWithAnimation();
        }
    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {
        // Refreshing the beacon here means the minor used at the next submit reflects the latest
        // update.
        this.beacon = beacon;
    }

    @Override
    public void onLightDataUpdate(Beacon beacon, double lightData) {

    }

    @Override
    public void onPasswordWritten(Beacon beacon, int result) {

    }

    @Override
    public void onConnectedState2(Beacon beacon, int connectState, int disconnectReason) {
        this.beacon = beacon;
        // A clean state change triggers the dialog only when connectState is 1, while a disconnect
        // by the remote device triggers it whatever the state.
        if (disconnectReason == 0) {
            if (connectState == 1) {
                handler.sendEmptyMessage(99);
            }
        } else if (disconnectReason == MidarelBeaconConnection.DISCONNECTED_BY_REMOTE_DEVICE) {
            handler.sendEmptyMessage(99);
        }
    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState movingState) {

    }

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {
        this.beacon=beacon;
    }

    @Override
    public void onRequireWritePermission2(Beacon beacon, int result) {

    }

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {
        this.beacon=beacon;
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
        if (app != null) {
            app.removeBeaconListener(202);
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
        boolean ret = true;
        // Code 120 comes from a failed write and 99 from a connection event; other codes return
        // false so the Handler's own handling applies.
        switch (message.what) {
            case 120:
                app.showSaveFailDialog(this);
                break;
            case 99:
                app.showConnectInterruptDialog(this,new SettingSecondMajorCloseListener(this));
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
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.setting_major_back:
                onBackPressed();
                break;
            case R.id.text_major_ok:
                submitSecondMajor();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there searches it.
        setContentView(R.layout.activity_setting_major);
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
        this.beacon = beacon;
        // Result 0 returns the beacon with RESULT_OK and closes through finish, which removes
        // listener 202; 1 posts message 120; any other value leaves the screen open.
        if (result == 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_name_beacon", this.beacon);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (result == 1) {
            handler.sendEmptyMessage(120);
        }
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
