/*
 * Shows a short check-network toast in the activity held by the given EidParamsCallback, then
 * hides that activity's progress display.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class NetworkFailureRunnable implements Runnable {
    final EidParamsCallback callback;

     NetworkFailureRunnable(EidParamsCallback paramsCallback) {
        callback = paramsCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, callback.activity.getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        callback.activity.dismissProgress();
    }
}
