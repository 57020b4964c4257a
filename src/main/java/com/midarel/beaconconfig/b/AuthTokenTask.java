/*
 * Background task that asks Google Play Services for an OAuth token for one account, so the user
 * is prompted to grant access when needed. doInBackground runs fetchToken off the UI thread. A
 * recoverable failure goes to CryptoUtils.showAuthError, which moves the prompt onto the UI
 * thread.
 */
package com.midarel.beaconconfig.b;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.midarel.beaconconfig.c.CryptoUtils;

import java.io.IOException;

public class AuthTokenTask extends AsyncTask<Void, Void, Void> {
    private static final String tag = AuthTokenTask.class.getSimpleName();
    private final String accountName;
    private final Activity activity;
    /**
     * Null when the two-argument constructor is used, which makes fetchToken fall back to the
     * built-in beacon-registry and cloud-platform scope.
     */
    private String scope;

    public AuthTokenTask(Activity activity, String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }
    
    public AuthTokenTask(Activity activity, String accountName, String scope) {
        this.activity = activity;
        this.accountName = accountName;
        this.scope = scope;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchToken(params);
    }

    protected Void fetchToken(Void... params) {
        Log.i(tag, "checking authorization for " + this.accountName);
        try {
            if(scope == null) {
                GoogleAuthUtil.getToken(activity,
                        this.accountName,
                        "oauth2:https://www.googleapis.com/auth/userlocation.beacon.registry https://www.googleapis.com/auth/cloud-platform");
            } else {
                GoogleAuthUtil.getToken(activity,
                        this.accountName,
                        scope);
            }
        } catch (UserRecoverableAuthException e) {
            // Caught before GoogleAuthException because it is that exception's subclass, an order
            // Java requires; the recovery prompt is handed to the UI thread.
            CryptoUtils.showAuthError(this.activity, e);
        } catch (GoogleAuthException e) {
            Log.w(tag, "GoogleAuthException: " + e);
        } catch (IOException e) {                
        }

        // Always null; the token returned by getToken is not kept, so callers see only the prompt
        // or the log line.
        return null;
    }
}
