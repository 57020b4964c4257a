/*
 * Handles the result of saving the iBeacon as disabled. On success it shows a toast, clears
 * ibeaconEnabled, sets the disabled label and hides the iBeacon divider and details; on failure it
 * shows only a failure toast.
 */
package com.midarel.beaconconfig.ui;

import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class DisableSaveResultTask implements Runnable {
    final SettingsActivity activity;
    final int resultCode;

    DisableSaveResultTask(SettingsActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            Toast.makeText(activity, R.string.save_succ, Toast.LENGTH_SHORT).show();
            activity.ibeaconEnabled = false;
            activity.ibeaconStateText.setText(activity.getString(R.string.disabled));
            // GONE rather than INVISIBLE, so the hidden divider and details take no layout space;
            // each invalidate asks for a redraw.
            activity.ibeaconDivider.setVisibility(View.GONE);
            activity.ibeaconDivider.invalidate();
            activity.ibeaconDetailsLayout.setVisibility(View.GONE);
            activity.ibeaconDetailsLayout.invalidate();
        } else {
            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
