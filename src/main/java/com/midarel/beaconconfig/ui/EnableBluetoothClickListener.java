/*
 * Asks the system to turn Bluetooth on, with request code 1, which the activity's result handling
 * receives. The hint dialog is dismissed after the request is launched.
 */
package com.midarel.beaconconfig.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class EnableBluetoothClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    EnableBluetoothClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mainActivity.startActivityForResult(enableIntent, 1);
        mainActivity.hintDialog.dismiss();
    }
}
