package com.midarel.beaconconfig.ui;

import android.view.View;

import com.midarel.beacon.kit.BaseSettings;

class WriteIntervalClickListener implements View.OnClickListener {

    final SettingAdvertisingIntervalActivity activity;

    WriteIntervalClickListener(SettingAdvertisingIntervalActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // Puts the activity's chosen interval into the beacon's base settings and writes them
        // through the connection; the outcome arrives in onWriteBaseSetting2.
        final BaseSettings baseSettings = activity.beacon.getBaseSettings();
        baseSettings.setAdvertisingInterval(activity.advertisingInterval);
        activity.app.beaconConnection.writeBaseSettings(baseSettings);
    }
}
