/*
 * Applies the result of an iBeacon save. On success it shows a toast, sets ibeaconEnabled and the
 * enabled label, then shows or hides the divider and details depending on whether the activity's
 * beacon holds any identity values. Any nonzero resultCode only shows a failure toast.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class UuidSaveResultTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    UuidSaveResultTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            Toast.makeText(activity, R.string.save_succ, Toast.LENGTH_SHORT).show();
            activity.ibeaconEnabled = true;
            activity.ibeaconStateText.setText(activity.getString(R.string.enabled));
            String proximityUUID = activity.beacon.getProximityUUID();
            Integer major = activity.beacon.getMajor();
            Integer minor = activity.beacon.getMinor();
            // At least one non-null value among UUID, major and minor shows the details; e.g. UUID
            // null, major 1, minor null still shows them. Only all three null hides them.
            if (proximityUUID != null ||
                    major != null ||
                    minor != null) {
                activity.ibeaconDivider.setVisibility(View.VISIBLE);
                activity.ibeaconDivider.invalidate();
                activity.ibeaconDetailsLayout.setVisibility(View.VISIBLE);
                activity.ibeaconDetailsLayout.invalidate();
            } else {
                activity.ibeaconDivider.setVisibility(View.GONE);
                activity.ibeaconDivider.invalidate();
                activity.ibeaconDetailsLayout.setVisibility(View.GONE);
                activity.ibeaconDetailsLayout.invalidate();
            }
        } else {
            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
