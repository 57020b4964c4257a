/*
 * Handles the beacon status save response on the UI thread. It always closes the progress dialog,
 * then finishes with the EID name on a 2xx response, or otherwise shows a save-failure toast.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

import okhttp3.Response;

class SaveResultRunnable implements Runnable {
    final BeaconStatusCallback holder;
    final Response response;

    SaveResultRunnable(BeaconStatusCallback callback, Response response) {
        this.holder = callback;
        this.response = response;
    }

    @Override
    public void run() {
        holder.activity.progressDialog.dismiss();
        if (response.isSuccessful()) {
            // The callback's showDialog flag is passed through to finishWithEid.
            holder.activity.finishWithEid(holder.showDialog, holder.activity.eidName);
            return;
        }
        Toast.makeText(holder.activity, holder.activity.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
    }
}
