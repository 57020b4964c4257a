/*
 * On a successful disable of the secondary iBeacon, clears secIbeaconEnabled, shows the disabled
 * label, hides the secondary divider and details and shows a success toast; any nonzero code only
 * shows a failure toast.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class SecBeaconDisableTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    SecBeaconDisableTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            activity.secIbeaconEnabled = false;
            activity.secIbeaconStateText.setText(activity.getString(R.string.disabled));
            // GONE removes these views from layout, the counterpart of the VISIBLE that
            // SecBeaconEnableTask sets.
            activity.secIbeaconDivider.setVisibility(View.GONE);
            activity.secIbeaconDivider.invalidate();
            activity.secIbeaconDetailsLayout.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getString(R.string.secbeacon_disable_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.secbeacon_disable_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
