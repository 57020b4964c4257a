/*
 * Starts the beacon service when Bluetooth is on and stops it when it is off. It reads the
 * adapter's current state on each broadcast instead of the intent extras; start failures are
 * printed and otherwise ignored.
 */
package com.midarel.beaconconfig.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {

    final MainActivity mainActivity;

    BluetoothStateReceiver(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mainActivity.bluetoothAdapter.isEnabled()) {
            try {
                mainActivity.app.startBeaconService();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            mainActivity.app.stopBeaconService();
        }
    }
}
