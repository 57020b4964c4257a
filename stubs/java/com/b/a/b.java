package com.b.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated analytics SDK's session calls (a = page paused, b = page resumed).
 * Analytics is an outside service, so nothing is recorded or sent.
 */
public class b {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
