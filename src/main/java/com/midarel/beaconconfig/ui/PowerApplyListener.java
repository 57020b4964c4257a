/*
 * Apply-button handler that writes the transmit power chosen on the power screen to the connected
 * beacon.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

import com.midarel.beacon.kit.BaseSettings;

class PowerApplyListener implements View.OnClickListener {

    final SettingPowerActivity powerActivity;

    PowerApplyListener(SettingPowerActivity powerActivity) {

        this.powerActivity = powerActivity;

    }

    public void onClick(View view) {

        // Settings are read back from the beacon and only the power field is changed, so the other
        // base values go out as read.
        BaseSettings baseSettings = powerActivity.beacon.getBaseSettings();
        baseSettings.setTransmitPower(powerActivity.transmitPower);
        powerActivity.app.beaconConnection.writeBaseSettings(baseSettings);

    }
}
