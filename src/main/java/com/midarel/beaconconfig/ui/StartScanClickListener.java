/*
 * Starts the beacon scan, showing the scanning text and progress bar even if starting the service
 * throws, since that exception is only printed. A new thread then runs the activity's
 * ScanWaitTask.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;

import com.midarel.beaconconfig.R;

class StartScanClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    StartScanClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            mainActivity.app.startBeaconService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mainActivity.progressText.setText(mainActivity.getString(R.string.text_scaning));
        mainActivity.progressBar.setVisibility(View.VISIBLE);
        new Thread(mainActivity.new ScanWaitTask()).start();
    }
}
