/*
 * Runs on the UI thread when the accelerator-count reset succeeds. It shows zero in the count
 * field and a success toast.
 */
package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class ResetAcceleratorSuccessRunnable implements Runnable {
    final ResetAcceleratorWriteCallback holder;

    ResetAcceleratorSuccessRunnable(ResetAcceleratorWriteCallback resetAcceleratorWriteCallback) {
        this.holder = resetAcceleratorWriteCallback;
    }

    @Override
    public void run() {
        // Sets the zero locally instead of reading the count back from the beacon.
        this.holder.holder.activity.accelerCountText.setText("0");
        Toast.makeText(this.holder.holder.activity, this.holder.holder.activity.getString(R
                .string.settings_success), Toast.LENGTH_SHORT).show();
    }
}
