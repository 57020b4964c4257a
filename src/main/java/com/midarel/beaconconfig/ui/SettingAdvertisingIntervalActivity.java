/*
 * Lets the user pick a beacon's advertising interval from ten fixed values on a seek bar, and
 * shows an estimated remaining time for the chosen value. onCreate sets the layout and lets the
 * base class bind the title bar. loadBeacon then reads the beacon from the intent and registers
 * this activity with the application under key 203. initViews builds the screen from the derived
 * speed level. Moving the bar snaps it to a band and updates speedLevel, the oscillator speed,
 * remainTime and advertisingInterval together. Write results and connection changes arrive through
 * the listener callbacks, and finish deregisters key 203.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.ui.followseekbar.FollowSeekBar;
import com.midarel.ui.oscillatoranimatedview.OscillatorAnimatedView;

public class SettingAdvertisingIntervalActivity extends SettingBaseActivity implements SeekBar.OnSeekBarChangeListener, MidarelConfigApplication.BeaconEventListener {
    /**
     * Looked up only to be hidden in initViews, so this screen edits only the interval.
     */
    private SeekBar powerSeekBar; // 广播强度
    /**
     * updateSeekBar places it at 0 for the longest interval and at 100 for the shortest, so higher
     * progress means more frequent advertising.
     */
    private FollowSeekBar intervalSeekBar; // 广播间隔
    private View leftSpaceView;
    private View rightSpaceView;
    private TextView tipsView;
    private TextView remainTimeView;
    private TextView remainTimeEndView;
    Context context;
    Beacon beacon;
    private Handler handler;
    private OscillatorAnimatedView oscillatorView;
    /**
     * An even value from 2 to 20, one per interval from 100 ms up to 1285 ms, and the same value
     * drives the oscillator speed; 0 means the beacon's interval matched none of the ten.
     */
    private int speedLevel;
    /**
     * A scaled value computed in loadBeacon, not the raw battery reading; see the worked example
     * there.
     */
    private int batteryLevel;
    /**
     * -1 is the sentinel for a time that cannot be computed, and refreshRemainTime checks for it.
     */
    private int remainTime;
    private int screenWidth;
    private double delayFactor;
    private String hardwareModel;
    /**
     * Starts as the beacon's stored interval and then follows the band chosen in
     * onProgressChanged; unlike most fields it is package-private.
     */
    AdvertisingInterval advertisingInterval;
    MidarelConfigApplication app;

    /**
     * The callbacks left empty exist only because BeaconEventListener requires them; this screen
     * reacts only to base-setting writes and connection state.
     */
    @Override
    public void onWriteSensorSetting(Beacon beacon, int errorCode) {

    }

    /**
     * Handles the result of the base-setting write. Code 0 hands the updated beacon back to the
     * caller under the same extra key it arrived with, then closes; code 1 posts message 118 to
     * the handler; any other code only keeps the newer beacon.
     */
    @Override
    public void onWriteBaseSetting2(Beacon beacon, int errorCode) {
        this.beacon = beacon;
        if (errorCode == 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_name_beacon", this.beacon);
            setResult(RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (errorCode == 1) {
            handler.sendEmptyMessage(118);
        }
    }

    @Override
    public void onWriteMajorMinor2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteProximityUUID2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int i) {

    }

    @Override
    public void onWriteSecondProximityUUID2(Beacon beacon, int i) {

    }

    /**
     * Only result 0 combined with connect state 1 reaches the handler, as message 99. Every other
     * combination only updates the stored beacon.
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
    public void onPasswordWritten(Beacon beacon, int i) {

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

    @Override
    public void onFlashLightWithCommand(Beacon beacon, int i) {

    }

    /**
     * Maps each enum constant to its interval in milliseconds; for example,
     * ADVERTISING_INTERVAL_417_5 gives 417.5. Any other constant gives -1, which calcRemainTime
     * treats as not computable.
     */
    private double intervalToMillis(AdvertisingInterval advertisingInterval) {
        double nMillis;
        switch (advertisingInterval) {
            case ADVERTISING_INTERVAL_100:
                nMillis = 100.0;
                break;
            case ADVERTISING_INTERVAL_152_5:
                nMillis = 152.5;
                break;
            case ADVERTISING_INTERVAL_211_25:
                nMillis = 211.25;
                break;
            case ADVERTISING_INTERVAL_318_75:
                nMillis = 318.75;
                break;
            case ADVERTISING_INTERVAL_417_5:
                nMillis = 417.5;
                break;
            case ADVERTISING_INTERVAL_546_25:
                nMillis = 546.25;
                break;
            case ADVERTISING_INTERVAL_760:
                nMillis = 760.0;
                break;
            case ADVERTISING_INTERVAL_852_5:
                nMillis = 852.5;
                break;
            case ADVERTISING_INTERVAL_1022_5:
                nMillis = 1022.5;
                break;
            case ADVERTISING_INTERVAL_1285:
                nMillis = 1285.0;
                break;
            default:
                nMillis = -1;
        }
        return nMillis;
    }

    // Estimated remaining time, only for B0 hardware; -1 when it can't be computed
    private int calcRemainTime(double intervalMillis) {
        int time;
        time = -1;
        // Both conditions are needed. Any other model, a null model name, or the -1 from
        // intervalToMillis leaves time at -1. A larger intervalMillis shrinks the 24 * delayFactor
        // / intervalMillis term, so longer intervals give larger estimates.
        if ((hardwareModel != null) && hardwareModel.equals("B0") && (intervalMillis != -1)) {
            // batteryLevel * 10 is computed in integers, the division is done in double, and the
            // int cast truncates the quotient toward zero.
            time = (int) ((batteryLevel * 10 / (0.5 + 24.0 * delayFactor / intervalMillis)));
        }
        return time;
    }

    /**
     * Recomputes remainTime for a seek-bar level and redraws the label; level 8, for example,
     * estimates with 318.75 ms. Any level that is odd or outside 2 to 20 gives -1 and is shown as
     * not computable.
     */
    private void applyLevel(int speedLevel) {
        switch (speedLevel) {
            case 2:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_100));
                break;
            case 4:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_152_5));
                break;
            case 6:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_211_25));
                break;
            case 8:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_318_75));
                break;
            case 10:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_417_5));
                break;
            case 12:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_546_25));
                break;
            case 14:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_760));
                break;
            case 16:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_852_5));
                break;
            case 18:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_1022_5));
                break;
            case 20:
                remainTime = calcRemainTime(intervalToMillis(AdvertisingInterval.ADVERTISING_INTERVAL_1285));
                break;
            default:
                remainTime = -1;
                break;
        }
        refreshRemainTime();
    }

    /**
     * Must run before initViews, because it fills speedLevel and remainTime, which initViews
     * reads. The beacon extra must be present, since the following lines dereference it straight
     * away.
     */
    private void loadBeacon() {
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        speedLevel = intervalToLevel();
        // The int cast applies to the square root before the multiplication. A reading of 50 gives
        // a square root of about 7.07, which truncates to 7 and becomes 70, so the result is
        // always a multiple of 10.
        batteryLevel = (int) Math.sqrt(beacon.getBatteryLevel()) * 10;
        hardwareModel = beacon.getHardwareModelName();
        advertisingInterval = beacon.getBaseSettings().getAdvertisingInterval();
        remainTime = calcRemainTime(intervalToMillis(advertisingInterval));
        app = (MidarelConfigApplication) getApplication();
        // Key 203 identifies this screen's listener, and finish removes the same key, so the two
        // values must stay in step.
        app.addBeaconListener(203, this);
    }

    /**
     * Sets the bar's fixed position and label for a level. Level 2 (100 ms) sits at 100 and level
     * 20 (1285 ms) at 0, with positions about 11 apart in between. Any other level, including 0,
     * leaves the bar untouched.
     */
    private void updateSeekBar(int nSpeed) {
        switch (nSpeed) {
            case 2:
                intervalSeekBar.setProgress(100);
                intervalSeekBar.setSeekBarText("100 ms");
                break;
            case 4:
                intervalSeekBar.setProgress(89);
                intervalSeekBar.setSeekBarText("152.5 ms");
                break;
            case 6:
                intervalSeekBar.setProgress(78);
                intervalSeekBar.setSeekBarText("211.25 ms");
                break;
            case 8:
                intervalSeekBar.setProgress(67);
                intervalSeekBar.setSeekBarText("318.75 ms");
                break;
            case 10:
                intervalSeekBar.setProgress(55);
                intervalSeekBar.setSeekBarText("417.5 ms");
                break;
            case 12:
                intervalSeekBar.setProgress(44);
                intervalSeekBar.setSeekBarText("546.25 ms");
                break;
            case 14:
                intervalSeekBar.setProgress(33);
                intervalSeekBar.setSeekBarText("760 ms");
                break;
            case 16:
                intervalSeekBar.setProgress(22);
                intervalSeekBar.setSeekBarText("852.5 ms");
                break;
            case 18:
                intervalSeekBar.setProgress(11);
                intervalSeekBar.setSeekBarText("1022.5 ms");
                break;
            case 20:
                intervalSeekBar.setProgress(0);
                intervalSeekBar.setSeekBarText("1285 ms");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the interval from the beacon itself rather than from the advertisingInterval field, so
     * it reflects the stored device setting. For example, 211.25 ms gives 6, and any constant
     * outside the ten gives 0.
     */
    private int intervalToLevel() {
        switch (beacon.getBaseSettings().getAdvertisingInterval()) {
            case ADVERTISING_INTERVAL_100:
                return 2;
            case ADVERTISING_INTERVAL_152_5:
                return 4;
            case ADVERTISING_INTERVAL_211_25:
                return 6;
            case ADVERTISING_INTERVAL_318_75:
                return 8;
            case ADVERTISING_INTERVAL_417_5:
                return 10;
            case ADVERTISING_INTERVAL_546_25:
                return 12;
            case ADVERTISING_INTERVAL_760:
                return 14;
            case ADVERTISING_INTERVAL_852_5:
                return 16;
            case ADVERTISING_INTERVAL_1022_5:
                return 18;
            case ADVERTISING_INTERVAL_1285:
                return 20;
            default:
                return 0;
        }
    }

    private void initViews() {
        // context must be set before adjustSpaceWidths runs, because that method gets the window
        // service through it.
        context = this;
        readScreenWidth();
        setTitleText(getString(R.string.setting_rate));

        setSaveClickListener(new WriteIntervalClickListener(this));

        leftSpaceView = findViewById(R.id.setting_power_interval_v_space_left);
        intervalSeekBar = (FollowSeekBar) findViewById(R.id.setting_interval_sb);
        powerSeekBar = (SeekBar) findViewById(R.id.setting_power_sb);
        powerSeekBar.setVisibility(View.GONE);
        intervalSeekBar.setOnSeekBarChangeListener(this);

        rightSpaceView = findViewById(R.id.setting_power_interval_v_space_right);
        oscillatorView = (OscillatorAnimatedView) findViewById(R.id.setting_power_interval_oav);
        remainTimeView = (TextView) findViewById(R.id.setting_power_interval_tv_remain_time);
        remainTimeEndView = (TextView) findViewById(R.id.setting_power_interval_tv_remain_time_end);
        // Needs remainTimeView and remainTimeEndView, which are looked up just above.
        refreshRemainTime();
        // A level of 0 means the beacon's interval was none of the ten, so the oscillator is
        // neither configured nor started and the bar is not positioned.
        if (speedLevel != 0) {
            oscillatorView.setSpeed(speedLevel);
            oscillatorView.setPixel(screenWidth);
            oscillatorView.setRange(19);
            updateSeekBar(speedLevel);
            oscillatorView.startOscillation();
        }
        adjustSpaceWidths();
        tipsView = (TextView) findViewById(R.id.setting_power_interval_tv_tips);
        tipsView.setText(getString(R.string.setting_interval_tips));
        // Messages 99 and 118, posted by the listener callbacks, go to this handler.
        handler = new SettingHandler(this);
    }

    /**
     * Only the oscillator uses the stored width; adjustSpaceWidths reads the width again on its
     * own.
     */
    private void readScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * remainTime + "" turns the number into text. A value of -1 shows the cannot-calculate message
     * instead and blanks the reference note.
     */
    private void refreshRemainTime() {
        if (remainTime != -1) {
            remainTimeView.setText(remainTime + "");
            remainTimeEndView.setText(getString(R.string.for_reference_only));
        } else {
            remainTimeView.setText(getString(R.string.can_not_calcu_remain_time));
            remainTimeEndView.setText("");
        }
    }

    /**
     * 计算两个空隔view的Width
     */
    private void adjustSpaceWidths() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This local variable shadows the screenWidth field. Each spacer gets a tenth of the
        // width, for example 108 px each on a 1080 px display, and integer division drops any
        // remainder.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams leftLayoutParams = leftSpaceView.getLayoutParams();
        leftLayoutParams.width = screenWidth / 10;
        leftSpaceView.setLayoutParams(leftLayoutParams);
        ViewGroup.LayoutParams rightLayoutParams = rightSpaceView.getLayoutParams();
        rightLayoutParams.width = screenWidth / 10;
        rightSpaceView.setLayoutParams(rightLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before super.onCreate, because SettingBaseActivity.onCreate
        // looks up the back, title and save views straight away. Without a layout those views
        // would be null, and setting the back listener would throw.
        setContentView(R.layout.activity_setting_power_interval);
        super.onCreate(savedInstanceState);
        // Both classes declare a private bindViews, so each onCreate calls its own and neither
        // overrides the other.
        bindViews();
    }

    private void bindViews() {
        loadBeacon();
        initViews();
    }

    /**
     * Maps any progress value to one of ten bands, each around a fixed position used by
     * updateSeekBar, and snaps the bar to that position. For example, progress 30 falls in the
     * below-38 band, moves to 33 and selects 760 ms. fromUser is ignored, so programmatic changes
     * are handled the same way. Within each band, the speedLevel check limits the oscillator,
     * remaining-time and interval updates to real band changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 5) {
            updateSeekBar(20);
            if (speedLevel != 20) {
                speedLevel = 20;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("1285 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_1285;
            }
        } else if (progress < 16) {
            updateSeekBar(18);
            if (speedLevel != 18) {
                speedLevel = 18;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("1022.5 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_1022_5;
            }
        } else if (progress < 27) {
            updateSeekBar(16);
            if (speedLevel != 16) {
                speedLevel = 16;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("852.5 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_852_5;
            }
        } else if (progress < 38) {
            updateSeekBar(14);
            if (speedLevel != 14) {
                speedLevel = 14;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("760 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_760;
            }
        } else if (progress < 49) {
            updateSeekBar(12);
            if (speedLevel != 12) {
                speedLevel = 12;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("546.25 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_546_25;
            }
        } else if (progress < 61) {
            updateSeekBar(10);
            if (speedLevel != 10) {
                speedLevel = 10;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("417.5 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_417_5;
            }
        } else if (progress < 72) {
            updateSeekBar(8);
            if (speedLevel != 8) {
                speedLevel = 8;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("318.75 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_318_75;
            }
        } else if (progress < 83) {
            updateSeekBar(6);
            if (speedLevel != 6) {
                speedLevel = 6;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("211.25 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_211_25;
            }
        } else if (progress < 94) {
            updateSeekBar(4);
            if (speedLevel != 4) {
                speedLevel = 4;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("152.5 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_152_5;
            }
        } else {
            updateSeekBar(2);
            if (speedLevel != 2) {
                speedLevel = 2;
                oscillatorView.setSpeed(speedLevel);
                applyLevel(speedLevel);
                intervalSeekBar.setSeekBarText("100 ms");
                advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_100;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Deregisters key 203 before closing. Both the base class's back button and a successful write
     * arrive here. app is set only at the end of loadBeacon, hence the null check.
     */
    @Override
    public void finish() {
        if (app != null) {
            app.removeBeaconListener(203);
        }
        super.finish();
    }
}
