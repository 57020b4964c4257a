/*
 * Shows one beacon's state on a detail screen and starts the configuration flow for it. The beacon
 * and RSSI arrive as intent extras. initData wires the views, a four-page ViewPager of info
 * fragments, a Handler and a broadcast receiver, then refreshUi fills the tiles for battery,
 * protection flags, power, interval, distance and sensors. Tapping the setting text picks one of
 * two connection paths: beacons VersionUtils.isAbove4_0 accepts use a MidarelBeaconConnectionV4
 * with this activity as callback; others use the application's connection, whose state callbacks
 * become handler messages 100 and 101. Each path ends in a settings activity for the beacon or in
 * a reconnect or auth dialog.
 */
package com.midarel.beaconconfig.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelBeaconConnectionV4;
import com.midarel.beacon.kit.VersionUtils;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.beaconconfig.a.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as its own Handler callback, click listener, V4 connection callback and application
 * beacon-event listener. All connection results therefore arrive at methods of this class, and the
 * v4 and older paths share the beacon field.
 */
public class BeaconDetailActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener,
        MidarelBeaconConnectionV4.BeaconConnectionCallback, MidarelConfigApplication.BeaconEventListener {

    /**
     * Header controls: the back icon finishes the activity and the setting text starts the
     * connection flow, both through onClick.
     */
    private ImageView backIcon;
    private TextView settingText;
    /**
     * detailHeadLayout and connectingLayout are swapped by prepareSettings and swapped back by
     * onResume, so at most one of them is meant to be visible.
     */
    RelativeLayout detailHeadLayout;
    LinearLayout connectingLayout;

    private RelativeLayout temperatureLayout, batteryLayout;

    private LinearLayout preventTamperLayout, energySaveLayout, powerAdvLayout;

    private ScrollView detailScroll;

    private ImageView preventTamperIcon, energySaveIcon, preventSquatterIcon;

    private TextView preventTamperText, preventSquatterText, energySaveText, distanceText, powerText, advIntervalText;

    /**
     * Both dials are set up by initTemperatureDial and initBrightnessDial with their own value
     * ranges before refreshUi first writes a value into them.
     */
    private DashboardView temperatureDial, brightnessDial;

    private TextView noTemperatureText, noBrightnessText, temperatureValueText, brightnessValueText, batteryValueText, noSpeedText,
            movingCountText;

    private WaveView batteryWave;

    private ViewPager viewPager;
    private ImageView pointIcon1, pointIcon2, pointIcon3, pointIcon4;

    /**
     * Filled in by DetailPagerAdapter.getItem as each page is created; they stay null until the
     * pager asks for that position.
     */
    private SensorInfoFragment firstFragment;
    private BeaconInfoFragment secondFragment;
    private EddystoneInfoFragment thirdFragment;
    private RssiDiagramFragment fourthFragment;

    /**
     * Created in initData on the thread running onCreate, so messages posted from connection
     * callbacks are handled in handleMessage on that thread.
     */
    private Handler handler;

    /**
     * Created with the field, so it is never null. It is registered in initData and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver beaconUpdateReceiver = new BeaconUpdateReceiver(this);

    /**
     * Starts as the intent extra and is replaced by the instance passed to each connection
     * callback. The next settings activity therefore receives the latest beacon.
     */
    Beacon beacon;
    /**
     * Initial RSSI from the intent, defaulting to 0 when the extra is absent; it is handed only to
     * the RSSI diagram page.
     */
    private int rssi;

    /**
     * Created in initViewPager; addListener adds to it and so needs initViewPager to have run
     * first.
     */
    ArrayList<DetailListener> listeners;

    MidarelConfigApplication app;
    int currentRssi;
    Context context;

    /**
     * Cached from the beacon by refreshUi before the tile updaters run; updatePowerAdv reads
     * hardwareModel.
     */
    private String hardwareModel, firmwareVersion;

    ProgressDialog progressDialog;
    boolean beaconMatched = false;

    long lastUpdateTime = 0;

    /**
     * Contract for objects registered through addListener: one call for a new RSSI reading and one
     * for a changed beacon.
     */
    public interface DetailListener {
        void onRssiChanged(int rssi);

        void onBeaconUpdated(Beacon beacon);
    }



    /**
     * Supplies the four detail pages; the count matches the four cases in getItem and the four
     * indicator dots.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        private int pageCount = 4;

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Creates each page with its index under extra_name_index. Pages 0 to 2 also get the
         * beacon as a parcelable, and page 3 gets only the initial rssi. Any other position yields
         * null, which the pager never requests because getCount is 4.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment retFragment = null;
            switch (position) {
                case 0: {
                    firstFragment = new SensorInfoFragment();

                    Bundle bl = new Bundle();
                    bl.putInt("extra_name_index", position);
                    bl.putParcelable("extra_name_beacon", beacon);
                    firstFragment.setArguments(bl);

                    retFragment = firstFragment;

                }
                break;
                case 1: {

                    secondFragment = new BeaconInfoFragment();

                    Bundle bl = new Bundle();
                    bl.putInt("extra_name_index", position);
                    bl.putParcelable("extra_name_beacon", beacon);
                    secondFragment.setArguments(bl);

                    retFragment = secondFragment;

                }
                break;
                case 2: {
                    thirdFragment = new EddystoneInfoFragment();

                    Bundle bl = new Bundle();
                    bl.putInt("extra_name_index", position);
                    bl.putParcelable("extra_name_beacon", beacon);
                    thirdFragment.setArguments(bl);

                    retFragment = thirdFragment;

                }
                break;
                case 3: {
                    fourthFragment = new RssiDiagramFragment();

                    Bundle bl = new Bundle();
                    bl.putInt("extra_name_index", position);
                    bl.putInt("extra_name_rssi", rssi);
                    fourthFragment.setArguments(bl);

                    retFragment = fourthFragment;

                }
                break;
                default:
                    retFragment = null;
                    break;
            }

            return retFragment;
        }

    }

    /**
     * Marks exactly one of the four dots as selected for indices 0 to 3; any other index leaves
     * the dots unchanged.
     */
    private void updatePageIndicator(int index) {
        switch (index) {
            case 0: {
                pointIcon1.setImageResource(R.drawable.icon_page_selected);
                pointIcon2.setImageResource(R.drawable.icon_page);
                pointIcon3.setImageResource(R.drawable.icon_page);
                pointIcon4.setImageResource(R.drawable.icon_page);

            }
            break;
            case 1: {
                pointIcon1.setImageResource(R.drawable.icon_page);
                pointIcon2.setImageResource(R.drawable.icon_page_selected);
                pointIcon3.setImageResource(R.drawable.icon_page);
                pointIcon4.setImageResource(R.drawable.icon_page);

            }
            break;
            case 2: {
                pointIcon1.setImageResource(R.drawable.icon_page);
                pointIcon2.setImageResource(R.drawable.icon_page);
                pointIcon3.setImageResource(R.drawable.icon_page_selected);
                pointIcon4.setImageResource(R.drawable.icon_page);

            }
            break;
            case 3: {
                pointIcon1.setImageResource(R.drawable.icon_page);
                pointIcon2.setImageResource(R.drawable.icon_page);
                pointIcon3.setImageResource(R.drawable.icon_page);
                pointIcon4.setImageResource(R.drawable.icon_page_selected);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Only page selection matters here: it keeps the dot indicator in step with swipes, and the
     * scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Builds a two-button HintDialog with a confirm and a cancel action. Both listeners get this
     * activity and the dialog, so they can act on either one.
     */
    void showConfirmDialog(Context context, int resid) {
        HintDialog dialog = new HintDialog(context, true);
        dialog.setTitle(R.string.alert_title);
        dialog.setMessage(resid);
        dialog.setOkText(R.string.confirm);
        dialog.setOkListener(new ConfirmOkClickListener(this, dialog));

        dialog.setCancelText(R.string.cancel);
        dialog.setCancelListener(new BeaconDetailStopClickListener(this, dialog));

        dialog.showWithAnimation();
    }

    /**
     * Changes only the height of the view's existing layout params and reassigns them so the
     * parent lays the view out again.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * version is above 4.0 or not
     */
    private boolean isVersion4OrLater(String version) {
        return version.compareTo("4.0") >= 0;
    }

    /**
     * Picks one of three sensor layouts. With no sensors, all three tiles show not supported. With
     * two sensors, temperature and brightness are shown and movement is not supported. Otherwise
     * all three are filled from the beacon.
     */
    final void updateSensors(Beacon beacon) {

        if (VersionUtils.isNoSensor(beacon)) {
            updateTemperature(false, null);
            updateBrightness(false, null);
            updateMoving(false, null);
        } else {
            updateTemperature(true, beacon);
            updateBrightness(true, beacon);
            if (VersionUtils.isTwoSensors(beacon)) {
                updateMoving(false, null);
            } else {
                updateMoving(true, beacon);
            }
        }
    }

    /**
     * A battery level of 0xff is shown as unknown with an empty wave. Any other value is used as a
     * percentage for both the wave and the label, so 73 gives progress 73 and the text "73%".
     */
    void updateBattery(Beacon beacon) {
        if (beacon == null) {
            return;
        }
        int batteryLevel = beacon.getBatteryLevel();
        if (batteryLevel == 0xff) {
            batteryWave.setProgress(0);
            batteryValueText.setText(R.string.unknow);
        } else {
            batteryWave.setProgress(batteryLevel);
            batteryValueText.setText(String.valueOf(batteryLevel) + "%");
        }
    }

    /**
     * Three outcomes: the icon when supported and password-protected, "disabled" when supported
     * but off, and "no data" when VersionUtils reports no support.
     */
    private void updatePreventTamper(Beacon beacon) {
        if (beacon == null) {
            return;
        }

        if (VersionUtils.isSupportPreventTamper(beacon)) {
            if (beacon.isPasswordEnabled()) {
                preventTamperIcon.setVisibility(View.VISIBLE);
                preventTamperText.setVisibility(View.GONE);

            } else {
                preventTamperIcon.setVisibility(View.GONE);
                preventTamperText.setVisibility(View.VISIBLE);
                preventTamperText.setText(getString(R.string.disabled));

            }
        } else {
            preventTamperIcon.setVisibility(View.GONE);
            preventTamperText.setVisibility(View.VISIBLE);
            preventTamperText.setText(getString(R.string.no_data));
        }
    }

    /**
     * Same three-way layout as the tamper tile, except that missing support reads "not support"
     * instead of "no data".
     */
    private void updatePreventSquatter(Beacon beacon) {
        if (beacon == null) {
            return;
        }

        if (VersionUtils.isSupportPreventSquatter(beacon)) {
            if (beacon.isSecretEnabled()) {
                preventSquatterIcon.setVisibility(View.VISIBLE);
                preventSquatterText.setVisibility(View.GONE);

            } else {
                preventSquatterIcon.setVisibility(View.GONE);
                preventSquatterText.setVisibility(View.VISIBLE);
                preventSquatterText.setText(getString(R.string.disabled));

            }

        } else {
            preventSquatterIcon.setVisibility(View.GONE);
            preventSquatterText.setVisibility(View.VISIBLE);
            preventSquatterText.setText(getString(R.string.not_support));
        }
    }

    private void updateEnergySave(Beacon beacon) {
        if (beacon == null) {
            return;
        }
        if (VersionUtils.isSupportEnergySavingMode(beacon)) {
            if (beacon.isEnergySavingEnabled()) {
                energySaveIcon.setVisibility(View.VISIBLE);
                energySaveText.setVisibility(View.GONE);

            } else {
                energySaveIcon.setVisibility(View.GONE);
                energySaveText.setVisibility(View.VISIBLE);
                energySaveText.setText(getString(R.string.disabled));

            }
        } else {
            energySaveIcon.setVisibility(View.GONE);
            energySaveText.setVisibility(View.VISIBLE);
            energySaveText.setText(getString(R.string.not_support));

        }
    }

    /**
     * Fills the power and interval labels only when VersionUtils says the broadcast carries them;
     * otherwise both show "no data".
     */
    private void updatePowerAdv(Beacon beacon) {
        if (beacon == null) {
            return;
        }

        if (VersionUtils.isSupportInfoInBroadcast(beacon)) {
            // Maps the raw transmit power level to a dBm value for this hardware model; a null
            // result is shown as unknown.
            Integer power = TransmitPower.getTransmitPowerValue(beacon.getTransmitPower(), beacon.getHardwareModelName());

            if (power != null) {
                // Reads the cached hardwareModel, so it needs refreshUi to have set it first. The
                // comparison with "C0" is case-sensitive, unlike the check in updateBrightness.
                // Only that model on firmware above 3.0 with a micro TX level gets the "micro"
                // prefix.
                if (hardwareModel.equals("C0") && VersionUtils.isAbove3_0(beacon)
                        && TransmitPower.isMicroTX(beacon.getTransmitPower(), hardwareModel)) {
                    powerText.setText(getString(R.string.micro) + " " + String.valueOf(power) + getString(R.string.unit_dbm));
                } else {
                    powerText.setText(String.valueOf(power) + getString(R.string.unit_dbm));
                }
            } else {
                powerText.setText(getString(R.string.unknow));
            }

            // The raw interval code is translated to a value, and a null result is treated as
            // unknown. A value of 152.5 is formatted with one decimal as "152.5" followed by the
            // ms unit string.
            Double value = AdvertisingInterval.getAdvertisingIntervalValue(beacon.getAdvertisingInterval());
            if (value == null) {
                advIntervalText.setText(getString(R.string.unknow));
            } else {
                advIntervalText.setText(String.format("%.1f", value) + getString(R.string.uint_ms));
            }

        } else {
            powerText.setText(getString(R.string.no_data));
            advIntervalText.setText(getString(R.string.no_data));

        }
    }

    /**
     * Sets the temperature dial colours and a -10 to 50 range. Any failure while finding or
     * configuring it shows a toast instead of propagating out of initViews.
     */
    void initTemperatureDial() {

        try {
            temperatureDial = (DashboardView) findViewById(R.id.beacon_temp);
            temperatureDial.setColorDial(0xffe3170d, 0xffff7f50);
            temperatureDial.setMaxDegress(50f);
            temperatureDial.setMinDegress(-10f);
        } catch (Exception e) {
            Toast.makeText(context, "initViewTemperature Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without a sensor the tile reads "not support". A null beacon leaves the tile untouched. A
     * null temperature reads "disabled", and any other value drives both the dial and the label.
     */
    void updateTemperature(boolean hasTemperature, Beacon beacon) {
        if (!hasTemperature) {
            temperatureDial.setVisibility(View.GONE);
            temperatureValueText.setVisibility(View.GONE);
            noTemperatureText.setVisibility(View.VISIBLE);
            noTemperatureText.setText(R.string.not_support);

        } else {

            if (beacon == null) {
                return;
            }

            if (beacon.getTemperature() == null) {
                temperatureDial.setVisibility(View.GONE);
                temperatureValueText.setVisibility(View.GONE);
                noTemperatureText.setVisibility(View.VISIBLE);

                noTemperatureText.setText(R.string.disabled);
            } else {
                temperatureDial.setVisibility(View.VISIBLE);
                temperatureValueText.setVisibility(View.VISIBLE);
                noTemperatureText.setVisibility(View.GONE);

                temperatureDial.setDegrees(beacon.getTemperature());
                temperatureValueText.setText(beacon.getTemperature() + "℃");
            }
        }
    }

    /**
     * The brightness dial runs from 0 to log10(501), about 2.70, so a reading capped at 500 plus
     * one lands exactly at full scale.
     */
    void initBrightnessDial() {
        try {
            brightnessDial = (DashboardView) findViewById(R.id.beacon_brightness);
            brightnessDial.setColorDial(0xffffff00, 0xffffe384);
            brightnessDial.setMinDegress(0);
            brightnessDial.setMaxDegress((float) (Math.log(501) / Math.log(10)));
        } catch (Exception e) {
            Toast.makeText(context, "initViewBrightness Error", Toast.LENGTH_SHORT).show();
        }
    }

    void updateBrightness(boolean hasBrightness, Beacon beacon) {

        if (!hasBrightness) {
            brightnessDial.setVisibility(View.GONE);
            noBrightnessText.setVisibility(View.VISIBLE);
            noBrightnessText.setText(R.string.not_support);
            brightnessValueText.setVisibility(View.GONE);

        } else {

            if (beacon == null) {
                return;
            }

            if (beacon.getLight() == null) {
                brightnessDial.setVisibility(View.GONE);
                noBrightnessText.setVisibility(View.VISIBLE);

                // A missing light value is reported as unsupported for model "C0", matched
                // ignoring case, and as disabled for other models.
                if (beacon.getHardwareModelName().equalsIgnoreCase("C0")) {
                    noBrightnessText.setText(R.string.not_support);
                } else {
                    noBrightnessText.setText(R.string.disabled);
                }
                brightnessValueText.setVisibility(View.GONE);

            } else {
                brightnessDial.setVisibility(View.VISIBLE);
                noBrightnessText.setVisibility(View.GONE);
                brightnessValueText.setVisibility(View.VISIBLE);

                // Capping at 500 keeps the needle inside the dial range set by initBrightnessDial.
                double light = beacon.getLight();
                if (light > 500) {
                    light = 500;
                }

                // logarithmic scale, capped at 500
                brightnessDial.setDegrees((float) (Math.log(light + 1) / Math.log(10)));
                DecimalFormat df = new DecimalFormat("##0.00");
                // The label uses the uncapped reading: below 10 is dusky, above 200 is bright, and
                // 10 to 200 inclusive is normal. For example, 350 lux reads bright while the
                // needle sits at log10(351), about 2.55.
                if (beacon.getLight() < 10) {
                    brightnessValueText.setText(getString(R.string.dusky_light));
                } else if (beacon.getLight() > 200) {
                    brightnessValueText.setText(getString(R.string.bright_light));
                } else {
                    brightnessValueText.setText(getString(R.string.normal_light));

                }

            }
        }
    }

    /**
     * Movement support is decided twice: by updateSensors through hasMoving, and here by model,
     * where "C1" and "C8" are treated as unsupported even when a sensor is reported.
     */
    void updateMoving(boolean hasMoving, Beacon beacon) {
        if (!hasMoving) {
            noSpeedText.setVisibility(View.VISIBLE);
            noSpeedText.setText(R.string.not_support);
            movingCountText.setVisibility(View.GONE);

        } else {

            if (beacon == null) {
                return;
            }

            if (beacon.getHardwareModelName().equals("C1") || beacon.getHardwareModelName().equals("C8")) {
                noSpeedText.setVisibility(View.VISIBLE);
                noSpeedText.setText(R.string.not_support);
                movingCountText.setVisibility(View.GONE);
            } else {

                // Each known state sets both the text and its colour, because the view keeps the
                // colour from the previous state. STILL and MOVING also show the accelerometer
                // count. A state matching none of the four branches leaves the views as they were.
                if (beacon.getMovingState() == Beacon.MovingState.DISABLED) {

                    noSpeedText.setVisibility(View.VISIBLE);
                    noSpeedText.setText(R.string.disabled);
                    noSpeedText.setTextColor(Color.parseColor("#ffffff"));
                    movingCountText.setVisibility(View.GONE);

                } else if (beacon.getMovingState() == Beacon.MovingState.STILL) {
                    noSpeedText.setVisibility(View.VISIBLE);
                    noSpeedText.setText(R.string.quiescence);
                    noSpeedText.setTextColor(Color.parseColor("#ffffff"));
                    movingCountText.setVisibility(View.VISIBLE);
                    movingCountText.setText(getString(R.string.moving_count) + beacon.getAccelerometerCount());
                } else if (beacon.getMovingState() == Beacon.MovingState.MOVING) {

                    noSpeedText.setVisibility(View.VISIBLE);
                    noSpeedText.setText(R.string.moving);
                    noSpeedText.setTextColor(Color.parseColor("#0099cc"));
                    movingCountText.setVisibility(View.VISIBLE);
                    movingCountText.setText(getString(R.string.moving_count) + beacon.getAccelerometerCount());

                } else if (beacon.getMovingState() == Beacon.MovingState.UNKNOWN) {

                    noSpeedText.setVisibility(View.VISIBLE);
                    noSpeedText.setText(R.string.unknow);
                    noSpeedText.setTextColor(Color.parseColor("#ffffff"));
                    movingCountText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Caches model and firmware, then runs every tile updater in order. updatePowerAdv depends on
     * the cached model, so those two assignments must come first. Any exception from an updater
     * stops the remaining updates and shows a single toast.
     */
    final void refreshUi(Beacon beacon) {

        try {
            if (beacon != null) {
                hardwareModel = beacon.getHardwareModelName();
                firmwareVersion = beacon.getFirmwareVersion();
            }

            updateBattery(beacon);
            updatePreventTamper(beacon);
            updatePreventSquatter(beacon);
            updateEnergySave(beacon);
            updatePowerAdv(beacon);
            updateDistance(beacon);
            updateSensors(beacon);
        } catch (Exception e) {
            Toast.makeText(context, "controlUI Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when a connection attempt fails; its ok action is labelled reconnect and its cancel
     * action gets its own listener, both receiving this activity and the dialog.
     */
    void showReconnectDialog(String message) {
        HintDialog dialog = new HintDialog(this, false);
        dialog.setTitle(R.string.alert_title);
        dialog.setMessage(message);
        dialog.setOkText(R.string.reconnect);
        dialog.setOkListener(new BeaconDetailStartClickListener(this, dialog));
        dialog.setCancelText(R.string.cancel);
        dialog.setCancelListener(new BeaconDetailResetClickListener(this, dialog));
        dialog.showWithAnimation();
    }

    /**
     * An accuracy of exactly -1.0 is shown as unknown. Any other value is shown in metres with two
     * decimals, so 1.237 becomes "1.24 m".
     */
    private void updateDistance(Beacon beacon) {
        if (beacon == null) {
            return;
        }

        if (beacon.getAccuracy() != -1.0) {
            distanceText.setText(String.format("%.2f", beacon.getAccuracy()) + " m");

        } else {
            distanceText.setText(getString(R.string.unknow));
        }

    }

    /**
     * Listens for the "update_beacon_action" broadcast; registration here must be matched by the
     * unregister in onDestroy.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("update_beacon_action");
        registerReceiver(beaconUpdateReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles request code 101. A ZXING_RESULT byte array is passed to requireWritePermission,
        // whose outcome arrives in onRequireWritePermission2. A missing intent or missing extra
        // disconnects the beacon instead.
        if (requestCode == 101) {
            if (data != null) {
                byte[] key = data.getByteArrayExtra("ZXING_RESULT");
                if (key != null) {
                    app.beaconConnection.requireWritePermission(key);
                } else {
                    app.disconnectBeacon();
                }
            } else {
                app.disconnectBeacon();
            }
        }
    }




    /**
     * The order matters. context is set first so the toasts in later catch blocks have it. beacon
     * and rssi are read before initViews because refreshUi and the pager pages use them. Any
     * exception skips the remaining steps and shows a toast.
     */
    private void initData() {
        try {
            context = this;
            app = (MidarelConfigApplication) getApplication();

            beacon = getIntent().getParcelableExtra("extra_name_beacon");
            rssi = getIntent().getIntExtra("extra_name_rssi", 0);
            currentRssi = rssi;

            this.initProgressDialog();
            initViews();
            handler = new Handler(this);

            registerUpdateReceiver();

        } catch (Exception e) {
            Toast.makeText(context, "Init Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up every tile view before the dials, heights and pager are set up. It ends with
     * refreshUi so the first frame already shows the intent's beacon.
     */
    private void initViews() {
        settingText = (TextView) findViewById(R.id.beacon_setting);
        settingText.setOnClickListener(this);

        backIcon = (ImageView) findViewById(R.id.beacon_detial_back);
        backIcon.setOnClickListener(this);

        detailHeadLayout = (RelativeLayout) findViewById(R.id.layout_detail_head);
        connectingLayout = (LinearLayout) findViewById(R.id.layout_connecting);

        temperatureLayout = (RelativeLayout) findViewById(R.id.beacon_detail_rl_temperature);

        batteryLayout = (RelativeLayout) findViewById(R.id.beacon_detail_rl_battery);
        detailScroll = (ScrollView) findViewById(R.id.beacon_detail_sv);

        preventTamperLayout = (LinearLayout) findViewById(R.id.beacon_detail_ll_prevent_tampering_prevent_squatters);
        preventTamperIcon = (ImageView) findViewById(R.id.beacon_detail_iv_prevent_tampering);
        preventTamperText = (TextView) findViewById(R.id.beacon_detail_tv_prevent_tampering);

        preventSquatterIcon = (ImageView) findViewById(R.id.beacon_detail_iv_prevent_squatters);
        preventSquatterText = (TextView) findViewById(R.id.beacon_detail_tv_prevent_squatters);

        energySaveLayout = (LinearLayout) findViewById(R.id.beacon_detail_ll_energy_save_mode);
        energySaveIcon = (ImageView) findViewById(R.id.beacon_detail_iv_energy_save);
        energySaveText = (TextView) findViewById(R.id.beacon_detail_tv_energy_save);

        distanceText = (TextView) findViewById(R.id.beacon_detail_tv_distance);

        powerAdvLayout = (LinearLayout) findViewById(R.id.beacon_detail_ll_power_adv);
        powerText = (TextView) findViewById(R.id.beacon_detail_tv_power);
        advIntervalText = (TextView) findViewById(R.id.beacon_detail_tv_adv_interval);

        noTemperatureText = (TextView) findViewById(R.id.none_temp);
        noBrightnessText = (TextView) findViewById(R.id.none_brightness);
        noSpeedText = (TextView) findViewById(R.id.none_speed);
        movingCountText = (TextView) findViewById(R.id.moving_num);

        temperatureValueText = (TextView) findViewById(R.id.beacon_temp_tv);
        brightnessValueText = (TextView) findViewById(R.id.beacon_brightness_tv);
        batteryValueText = (TextView) findViewById(R.id.beacon_battary_tv);

        initTemperatureDial();
        initBrightnessDial();
        batteryWave = (WaveView) findViewById(R.id.beacon_battery);

        setCharacteristicHeights();
        initViewPager();

        refreshUi(beacon);
    }

    private void initViewPager() {
        try {
            listeners = new ArrayList<DetailListener>();

            viewPager = (ViewPager) findViewById(R.id.beacon_detail_viewpager);

            pointIcon1 = (ImageView) findViewById(R.id.image_point1);
            pointIcon2 = (ImageView) findViewById(R.id.image_point2);
            pointIcon3 = (ImageView) findViewById(R.id.image_point3);
            pointIcon4 = (ImageView) findViewById(R.id.image_point4);

            viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(0);
            // With four pages, a limit of 4 keeps every page alive, so fragments are not destroyed
            // and recreated while swiping.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setOnPageChangeListener(new PageChangeListener());

            updatePageIndicator(0);
        } catch (Exception e) {
            Toast.makeText(context, "initViewPager Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets each tile's height to half the display width, so a 1080 pixel wide screen gives 540
     * pixel tall tiles.
     */
    private void setCharacteristicHeights() {

        try {
            int width = getWindowManager().getDefaultDisplay().getWidth() / 2;

            setViewHeight(temperatureLayout, width);
            setViewHeight(batteryLayout, width);
            setViewHeight(preventTamperLayout, width);
            setViewHeight(energySaveLayout, width);
            setViewHeight(powerAdvLayout, width);

        } catch (Exception e) {
            Toast.makeText(context, "setCharacteristicHeight Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Path for firmware below 4.0. Listener id 199 must match the removal in onDestroy. The header
     * stays hidden until onResume shows it again.
     */
    private void prepareSettings() {
        app.setBeacon(beacon);
        app.addBeaconListener(199, this);
        app.connectBeacon();
        detailHeadLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Offers three choices: enter a password manually, scan, or cancel. Each listener receives
     * this activity and the dialog.
     */
    private void showAuthDialog() {
        final AuthDialog dialog = new AuthDialog(context);
        dialog.setMessage(getString(R.string.auth));
        dialog.setManualListener(new AuthPasswordClickListener(this, dialog));
        dialog.setScanListener(new AuthScanClickListener(this, dialog));
        dialog.setCancelListener(new AuthCancelClickListener(this, dialog));
        dialog.showAnimated();
    }

    /**
     * Always replaces the application's V4 connection with a new one for this beacon. A
     * password-protected beacon first gets a confirm dialog. Otherwise it connects without a
     * password and shows the progress dialog, and the result comes back through
     * onConnectedSuccess, onConnectedFailure or onDisconnected.
     */
    private void connectBeacon() {
        app.beaconConnectionV4 = new MidarelBeaconConnectionV4(this, beacon);
        if (beacon.isPasswordEnabled()) {
            showConfirmDialog(context, R.string.text_input_passwd);
        } else {
            try {
                app.beaconConnectionV4.connect(null, this);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Indeterminate and not dismissed by outside taps; a cancel, for example by the back key, goes
     * to BeaconDetailCancelListener.
     */
    void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.text_connecting));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new BeaconDetailCancelListener(this));
    }

    public void addListener(DetailListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beacon_detial_back:
                finish();
                break;

            // Eddystone-only beacons are not configured here and only get a toast. The rest are
            // split by VersionUtils.isAbove4_0 between the V4 connection and the application's own
            // connection.
            case R.id.beacon_setting:
                if (beacon.isEddystoneOnly()) {
                    Toast.makeText(this, R.string.official_eddystone_setting_toast, Toast.LENGTH_SHORT).show();
                } else {
                    if (VersionUtils.isAbove4_0(beacon)) {
                        this.connectBeacon();
                    } else {
                        prepareSettings();
                    }
                }
                break;

            default:
                break;

        }

    }

    @Override
    public void onWriteBaseSetting2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteMajorMinor2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onResetAcceleratorCount2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteProximityUUID2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSensorSetting(Beacon beacon, int errorCode) {

    }

    @Override
    public void onReloadSensorData2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onUpdateAccelerometerCount2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onDisablePassword2(Beacon beacon, int errorCode) {

    }

    /**
     * Result of the write permission request made in onActivityResult. Error code 0 opens
     * SettingsActivity with the returned beacon. Any other code disconnects and runs the
     * auth-failure runnable on the UI thread.
     */
    @Override
    public void onRequireWritePermission2(Beacon beacon, int errorCode) {
        this.beacon = beacon;
        if (errorCode == 0) {
            Intent intent = new Intent(this, SettingsActivity.class);

            intent.putExtra("extra_name_beacon", beacon);
            startActivity(intent);

        } else {
            app.disconnectBeacon();
            runOnUiThread(new AuthFailedRunnable(this));
        }
    }

    @Override
    public void onWriteSecureBroadcastInterval2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteBroadcastKey2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onEnableIBeacon2(Beacon beacon, int errorCode) {
    }

    @Override
    public void onDisableIBeacon2(Beacon beacon, int errorCode) {
    }

    @Override
    public void onEnableAliBeacon2(Beacon beacon, int errorCode) {
    }

    @Override
    public void onDisableAliBeacon2(Beacon beacon, int errorCode) {
    }

    /**
     * Converts connection state into handler messages so the UI work runs in handleMessage. Status
     * 5, or status 1 with newState 0, posts 101 for a reconnect prompt. Status 0 with newState 0
     * posts 100 to continue into settings. Any other pair posts nothing.
     */
    @Override
    public void onConnectedState2(Beacon beacon, int newState, int status) {
        Logger.log("newState = " + newState + "status = " + status);
        this.beacon = beacon;
        if (status == 5) {
            handler.sendEmptyMessage(101);
        } else if (status == 0 && newState == 0) {
            handler.sendEmptyMessage(100);
        } else if (status == 1 && newState == 0) {
            handler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onFlashLightWithCommand(Beacon beacon, int errorCode) {

    }

    @Override
    public void onEnableBackgroundEnhancement2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onDisableBackgroundEnhancement2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onResetToFactorySettings2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onUpdateTemperatureData2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onPasswordWritten(Beacon beacon, int errorCode) {

    }

    @Override
    public void onEnableSecondIBeacon2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSecondProximityUUID2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onWriteSecondMajorMinor2(Beacon beacon, int errorCode) {

    }

    @Override
    public void onDisableSecondIBeacon2(Beacon beacon, int status) {

    }

    @Override
    public void onMovingStateUpdate(Beacon beacon, Beacon.MovingState state) {

    }

    /**
     * The failure code is passed on to a runnable posted to the UI thread, because this callback
     * may not arrive on it.
     */
    @Override
    public void onConnectedFailure(int errorCode) {
        runOnUiThread(new ConnectFailRunnable(this, errorCode));
    }

    /**
     * Opens the V4 settings screen with the connected beacon, then posts a runnable to the UI
     * thread for the follow-up dialog work.
     */
    @Override
    public void onConnectedSuccess(Beacon beacon) {
        this.beacon = beacon;
        Intent intent = new Intent(this, SettingsActivity_v4.class);
        intent.putExtra("extra_name_beacon", this.beacon);
        startActivity(intent);
        runOnUiThread(new BeaconDetailDismissRunnable(this));
    }

    @Override
    public void onDisconnected() {
        progressDialog.dismiss();
        Toast.makeText(this, getString(R.string.disconnect_from_device), Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the header hidden by prepareSettings, so returning from settings or a dialog shows
     * the normal header again.
     */
    @Override
    protected void onResume() {

        detailHeadLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onSecondBeaconEnableUpdate(Beacon beacon) {
    }

    @Override
    public void onSecondMajorMinorUpdate(Beacon beacon) {
    }

    @Override
    public void onSecondProximityUUIDUpdate(Beacon beacon) {
    }

    @Override
    public void onLightDataUpdate(Beacon beacon, double value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the order of these two calls
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beacon_details);

        initData();

    }

    /**
     * Cleanup lives in onDestroy, so it also runs when the system destroys the activity without a
     * finish, as on a rotation. The app null check covers initData failing before app was assigned.
     */
    @Override
    protected void onDestroy() {
        if (app != null)
            app.removeBeaconListener(199);
        if (beaconUpdateReceiver != null) {
            unregisterReceiver(beaconUpdateReceiver);
        }

        super.onDestroy();

    }

    /**
     * Runs on the handler's thread for the messages posted by onConnectedState2. For 100, a beacon
     * with base settings and a password goes through the auth dialog, and any other beacon opens
     * SettingsActivity directly. For 101, the reconnect dialog is skipped while finishing so no
     * dialog is attached to a closing window.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                if ((beacon.getBaseSettings() != null && beacon.isPasswordEnabled())) {
                    showAuthDialog();

                } else {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("extra_name_beacon", beacon);
                    startActivity(intent);
                }
            }

            break;
            case 101: {
                if (!isFinishing()) {
                    showReconnectDialog(getString(R.string.connect_fail_and_reconnect));
                }
            }

            break;
            default:
                break;
        }
        // Returning false reports the message as unhandled to the Handler, which then also calls
        // its own handleMessage.
        return false;
    }

}
