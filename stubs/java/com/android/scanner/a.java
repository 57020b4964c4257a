// Stands in for the bundled scanner-compat library's obfuscated UUID helper (com.android.scanner.a).
package com.android.scanner;

import android.os.ParcelUuid;

public class a {
    public static ParcelUuid a(String text) {
        return UuidUtils.parseUuid(text);
    }
}
