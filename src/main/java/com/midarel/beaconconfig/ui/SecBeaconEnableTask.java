/*
 * On a successful enable of the secondary iBeacon, sets secIbeaconEnabled, shows the enabled
 * label, makes the secondary divider and details visible, refreshes values and shows a success
 * toast; any nonzero code only shows a failure toast.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class SecBeaconEnableTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    SecBeaconEnableTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            activity.secIbeaconEnabled = true;
            activity.secIbeaconStateText.setText(activity.getString(R.string.enabled));
            activity.secIbeaconDivider.setVisibility(View.VISIBLE);
            activity.secIbeaconDivider.invalidate();
            activity.secIbeaconDetailsLayout.setVisibility(View.VISIBLE);
            activity.secIbeaconDetailsLayout.invalidate();
            // showNewValues is called only after the flag is set and the details layout is
            // visible, and before the success toast.
            activity.showNewValues();
            Toast.makeText(activity, activity.getString(R.string.secbeacon_enable_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.secbeacon_enable_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
