/*
 * Final step of the registration flow, reached through the EidWriteCallback that writeEidParams
 * creates. It confirms with the settings_success toast and closes EidRegisterActivity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Activity;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class EidWriteSuccessRunnable implements Runnable {
    final EidWriteCallback callback;

     EidWriteSuccessRunnable(EidWriteCallback eidWriteCallback) {
        callback = eidWriteCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, callback.activity.getString(R.string.settings_success), Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller the parameters were written before the activity closes.
        callback.activity.setResult(Activity.RESULT_OK);
        callback.activity.finish();
    }
}
