/*
 * Ends a successful configuration write. It shows the save-success text with the EID description,
 * returns the activity's action to the caller and closes the activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class BeaconWriteSuccessRunnable implements Runnable {

    final BeaconWriteCallback parent;

    BeaconWriteSuccessRunnable(BeaconWriteCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The "\r\n" puts the EID description on its own line under the success text in the toast.
        Toast.makeText(parent.activity,
                parent.activity.getString(R.string.save_succ)
                        + "\r\n" + parent.activity.getString(R.string.eid_description),
                Toast.LENGTH_SHORT).show();
        parent.activity.setResult(Activity.RESULT_OK);
        Intent intent = new Intent();
        intent.putExtra("ACTION",
                parent.activity.action);
        // This result, with the action under the "ACTION" key, replaces the plain RESULT_OK set
        // above. It must be set before finish() for the caller to receive it.
        parent.activity.setResult(Activity.RESULT_OK, intent);
        parent.activity.finish();
    }
}
