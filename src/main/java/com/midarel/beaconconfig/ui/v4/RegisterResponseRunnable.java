/*
 * Handles a registration response on the UI thread for EidRegisterCallback's activity. On success
 * it saves the entered keys, identity key and rotation period to shared preferences, disables the
 * register button and writes the EID parameters. On failure it re-enables the button and adds a
 * message for code 409. Both paths hide the progress display and show a result dialog closed by
 * DismissClickListener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.CryptoUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * Only status and code are read in run; the body is consumed in the constructor.
 */
class RegisterResponseRunnable implements Runnable {
    final EidRegisterCallback owner;
    final Response response;

     RegisterResponseRunnable(EidRegisterCallback eidRegisterCallback, Response response) {
        owner = eidRegisterCallback;
        this.response = response;
        try {
            // Built in onResponse, off the UI thread. string() reads the whole body, which also
            // closes it. The text itself is not used.
            response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Progress is hidden first, on both outcomes.
        owner.activity.dismissProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity).setPositiveButton(android.R.string.ok, new DismissClickListener(this));
        // In OkHttp, isSuccessful is true for status codes 200 through 299.
        if (response.isSuccessful()) {
            builder.setTitle(R.string.register_eid_success);
            // Stores the values exactly as typed in the activity's inputs, except the identity
            // key.
            SharedPreferences.Editor edit = owner.activity.storage.preferences.edit();
            edit.putString("beaconUid", owner.activity.beaconUidInput.getText().toString());
            edit.putString("servicePublicKey", owner.activity.servicePublicKeyInput.getText().toString());
            edit.putString("beaconPrivateKey", owner.activity.beaconPrivateKeyInput.getText().toString());
            edit.putString("beaconPublicKey", owner.activity.beaconPublicKeyInput.getText().toString());
            // The identity key comes from the registration object as bytes and is stored as hex
            // text.
            edit.putString("identityKey", CryptoUtils.toHex(owner.activity.eidRegistration.getIdentityKey()));
            edit.putString("rotationPeriod", owner.activity.rotationPeriodInput.getText().toString());
            // apply writes the preferences to disk asynchronously, and run does not wait for it.
            edit.apply();
            Log.i("EIDR Sample App", String.format("Saved IK, rotation period %s", owner.activity.rotationPeriodInput.getText().toString()));
            // Only the failure branch turns the button back on.
            owner.activity.registerButton.setEnabled(false);
            byte[] identityKey = owner.activity.eidRegistration.getIdentityKey();
            // Rotation period and offset must be base-10 integer text; otherwise Integer.parseInt
            // throws before writeEidParams is called and before the dialog is shown.
            Integer rotationPeriod = Integer.parseInt(owner.activity.rotationPeriodInput.getText().toString());
            Integer offset = Integer.parseInt(owner.activity.offsetInput.getText().toString());
            owner.activity.writeEidParams(identityKey, rotationPeriod, offset);
        } else {
            builder.setTitle(R.string.register_eid_fail);
            // 409 is HTTP Conflict; other failure codes show only the failure title.
            if (response.code() == 409) {
                builder.setMessage(R.string.uid_has_bean_registered_as_eid);
            }
            owner.activity.registerButton.setEnabled(true);
        }
        // Shown last, so it is built with the title, and any message, chosen in the branch above.
        builder.show();
    }
}
