// Stand-in for Google Play services sign-in: com.google.android.gms.auth.GoogleAuthUtil.
// No real sign-in: the token is made from the account name.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        // The scope is ignored here; Play services would issue a token for each scope.
        return "ya29." + Base64.encodeToString(accountName.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
