// Stands in for the bundled scanner-compat library's UUID helper (com.android.scanner, not on any registry).
package com.android.scanner;

import android.os.ParcelUuid;

import java.util.Locale;

public class UuidUtils {
    public static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805F9B34FB";

    /** "80E7" or "000080E7" become the Bluetooth base UUID; a full 36-char text is taken as is. */
    public static ParcelUuid parseUuid(String text) {
        String s = text.toUpperCase(Locale.US);
        if (s.length() == 4) {
            s = "0000" + s;
        }
        if (s.length() == 8) {
            s = s + BASE_UUID_SUFFIX;
        }
        return ParcelUuid.fromString(s);
    }
}
