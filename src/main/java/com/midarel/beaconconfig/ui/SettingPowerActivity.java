/*
 * Shows the power settings of a beacon passed in the intent: an animated range view, a range
 * slider and an estimated remaining battery time. onCreate sets the layout and calls bindViews.
 * That first runs loadBeaconData, which reads the beacon, derives the battery percent, interval
 * and remaining time, and registers listener 203. It then runs initViews, which wires the views
 * and displays those values. The save button is given a PowerApplyListener, and the outcome of the
 * write arrives at onWriteBaseSetting2. A successful write returns the beacon with RESULT_OK and
 * closes the screen. A failure or a dropped connection is posted as a message code to the handler
 * built at the end of initViews. finish removes listener 203.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.ui.followseekbar.FollowSeekBar;
import com.midarel.ui.oscillatoranimatedview.OscillatorAnimatedView;

public class SettingPowerActivity extends SettingBaseActivity implements SeekBar.OnSeekBarChangeListener, MidarelConfigApplication.BeaconEventListener {
    private TextView tipsView;
    /**
     * Set to this in initViews and used by adjustSpaceWidth and by onWriteBaseSetting2 to call
     * finish.
     */
    Context context;
    private SeekBar powerSeekBar;
    private FollowSeekBar intervalSeekBar;
    TransmitPower transmitPower;
    /**
     * Holds -1 when no estimate can be made; updateRemainTime checks for that value.
     */
    private int remainTime;
    private int batteryPercent;
    /**
     * Written both by intervalToMillis as a side effect and by loadBeaconData with its return
     * value, so it ends up holding the same number either way.
     */
    private double advInterval;
    private int range;
    private String hardwareModel;
    private TextView remainTimeView, remainTimeEndView;
    private View leftSpaceView, rightSpaceView;
    private ImageView rangeIcon;
    private int screenWidth;
    MidarelConfigApplication app;
    Beacon beacon;
    private OscillatorAnimatedView oscillatorView;
    private Handler handler;

    /**
     * Maps each listed interval constant to its period in milliseconds, for example
     * ADVERTISING_INTERVAL_152_5 gives 152.5. Any other constant returns -1 without touching the
     * field, and the caller then stores that -1. A null interval throws NullPointerException from
     * the switch.
     */
    private double intervalToMillis(AdvertisingInterval interval) {

        switch (interval) {
            case ADVERTISING_INTERVAL_100:
                advInterval = 100;
                break;
            case ADVERTISING_INTERVAL_152_5:
                advInterval = 152.5;
                break;
            case ADVERTISING_INTERVAL_211_25:
                advInterval = 211.25;
                break;
            case ADVERTISING_INTERVAL_318_75:
                advInterval = 318.75;
                break;
            case ADVERTISING_INTERVAL_417_5:
                advInterval = 417.5;
                break;
            case ADVERTISING_INTERVAL_546_25:
                advInterval = 546.25;
                break;
            case ADVERTISING_INTERVAL_760:
                advInterval = 760;
                break;
            case ADVERTISING_INTERVAL_852_5:
                advInterval = 852.5;
                break;
            case ADVERTISING_INTERVAL_1022_5:
                advInterval = 1022.5;
                break;
            case ADVERTISING_INTERVAL_1285:
                advInterval = 1285;
                break;
            default:
                return -1;
        }
        return advInterval;
    }

    private int calcRemainTime(TransmitPower transmitPower) {
        int remainTime = -1;
        // A null or different model name keeps -1, and updateRemainTime then shows the
        // can_not_calcu_remain_time text instead of a number.
        if (hardwareModel != null) {
            if (hardwareModel.equals("B0")) {//只有B0时能显示时间
                // The divisor is 0.5 for every interval, including -1. For example,
                // batteryPercent 80 gives 80 * 10 / 0.5 = 1600.
                remainTime = (int) (batteryPercent * 10 / (0.0 * 24.0 / advInterval + 0.5));
            }
        }
        return remainTime;
    }

    private void bindViews() {
        // The order matters: loadBeaconData fills beacon, remainTime and app before initViews
        // displays them.
        loadBeaconData();
        initViews();
    }

    /**
     * 应用背景信息
     *
     * @param range
     */
    private void applyRange(int range) {
        // The five supported values each pass their own range and the same speed 4 to the
        // oscillator; any other value leaves the view unchanged.
        switch (range) {
            case 4:
                oscillatorView.setRange(4);
                oscillatorView.setSpeed(4);
                break;
            case 7:
                oscillatorView.setRange(7);
                oscillatorView.setSpeed(4);
                break;
            case 11:
                oscillatorView.setRange(11);
                oscillatorView.setSpeed(4);
                break;
            case 15:
                oscillatorView.setRange(15);
                oscillatorView.setSpeed(4);
                break;
            case 19:
                oscillatorView.setRange(19);
                oscillatorView.setSpeed(4);
                break;
        }
    }

    /**
     * 接受广播的数据
     */
    private void loadBeaconData() {
        // The intent must carry this extra, because the next line dereferences the beacon straight
        // away.
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        // The cast applies to the square root before the multiplication, so the result is always a
        // multiple of 10. For example, a level of 70 gives sqrt 8.37, truncated to 8, so the
        // percent is 80.
        batteryPercent = (int) (Math.sqrt(beacon.getBatteryLevel())) * 10;
        hardwareModel = beacon.getHardwareModelName();
        advInterval = intervalToMillis(beacon.getBaseSettings().getAdvertisingInterval());
        transmitPower = beacon.getBaseSettings().getTransmitPower();
        // Runs after batteryPercent and hardwareModel are set on the lines above, since
        // calcRemainTime reads both fields.
        remainTime = calcRemainTime(transmitPower);
        app = (MidarelConfigApplication) getApplication();
        // The key 203 pairs with removeBeaconListener(203) in finish.
        app.addBeaconListener(203, this);
    }

    /**
     * 按照传入的参数设置滑动条
     */
    private void applyRangeProgress(int range) {
        // The range steps 4, 7, 11, 15 and 19 map to slider positions 0, 25, 50, 75 and 100, each
        // with its own background icon. Other values move neither the slider nor the icon.
        switch (range) {
            case 4:
                powerSeekBar.setProgress(0);
                rangeIcon.setBackground(getResources().getDrawable(R.drawable.ic_bg_range_min));
                break;
            case 7:
                powerSeekBar.setProgress(25);
                rangeIcon.setBackground(getResources().getDrawable(R.drawable.ic_bg_range_low));
                break;
            case 11:
                powerSeekBar.setProgress(50);
                rangeIcon.setBackground(getResources().getDrawable(R.drawable.ic_bg_range_medium));
                break;
            case 15:
                powerSeekBar.setProgress(75);
                rangeIcon.setBackground(getResources().getDrawable(R.drawable.ic_bg_range_high));
                break;
            case 19:
                powerSeekBar.setProgress(100);
                rangeIcon.setBackground(getResources().getDrawable(R.drawable.ic_bg_range_max));
                break;
        }
    }

    private void initViews() {

        context = this;
        // The width must be read before the range block below, which passes screenWidth to the
        // oscillator.
        readScreenWidth();
        setTitleText(getString(R.string.setting_power));
        setSaveClickListener(new PowerApplyListener(this));
        leftSpaceView = findViewById(R.id.setting_power_interval_v_space_left);
        powerSeekBar = (SeekBar) findViewById(R.id.setting_power_sb);
        intervalSeekBar = (FollowSeekBar) findViewById(R.id.setting_interval_sb);
        // Only the power slider is shown and gets this listener, and its three listener methods
        // are empty, so moving it changes nothing on this screen.
        intervalSeekBar.setVisibility(View.GONE);
        powerSeekBar.setOnSeekBarChangeListener(this);
        rightSpaceView = findViewById(R.id.setting_power_interval_v_space_right);
        oscillatorView = (OscillatorAnimatedView) findViewById(R.id.setting_power_interval_oav);
        rangeIcon = (ImageView) findViewById(R.id.setting_power_interval_iv_range);
        // With range 0 the oscillator is never configured or started, and the slider and icon keep
        // their layout defaults.
        if (range != 0) {
            oscillatorView.setPixel(screenWidth);
            applyRange(range);
            applyRangeProgress(range);
            oscillatorView.startOscillation();
        }
        remainTimeView = (TextView) findViewById(R.id.setting_power_interval_tv_remain_time);
        remainTimeEndView = (TextView) findViewById(R.id.setting_power_interval_tv_remain_time_end);
        // Called only after both remaining-time text views have been looked up, since it writes to
        // them.
        updateRemainTime();
        adjustSpaceWidth();
        tipsView = (TextView) findViewById(R.id.setting_power_interval_tv_tips);
        tipsView.setText(getString(R.string.setting_power_tips));
        // Until this line handler is null, while onConnectedState2 and onWriteBaseSetting2 post to
        // it.
        handler = new PowerMessageHandler(this);
    }

    private void readScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    private void updateRemainTime() {
        if (remainTime != -1) {
            remainTimeView.setText(remainTime + "");
            remainTimeEndView.setText(getString(R.string
                    .for_reference_only));
        } else {
            remainTimeView.setText(getString(R.string
                    .can_not_calcu_remain_time));
            remainTimeEndView.setText("");
        }
    }

    /**
     * Sets each side spacer to a tenth of the display width using integer division. For example,
     * 1080 px gives 108 px on each side.
     */
    private void adjustSpaceWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams leftLayoutParam = leftSpaceView.getLayoutParams();
        leftLayoutParam.width = width / 10;
        leftSpaceView.setLayoutParams(leftLayoutParam);

        ViewGroup.LayoutParams rightLayoutParam = rightSpaceView.getLayoutParams();
        rightLayoutParam.width = width / 10;
        rightSpaceView.setLayoutParams(rightLayoutParam);
    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {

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
        // Only the pair disconnectReason 0 and connectState 1 posts message 99; other states are
        // ignored.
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
        // Result 0 returns the beacon with RESULT_OK, 1 posts message 118, and any other value
        // leaves the screen open.
        this.beacon = beacon;
        if (result == 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_name_beacon", this.beacon);
            setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (result == 1) {
            handler.sendEmptyMessage(118);
        }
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
        // app is assigned in loadBeaconData, so this check covers a finish that comes before it
        // has run.
        if (app != null) {
            app.removeBeaconListener(203);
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
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before bindViews, whose initViews looks up all views from it.
        setContentView(R.layout.activity_setting_power_interval);
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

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
    public void onEnableIBeacon2(Beacon beacon, int result) {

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
