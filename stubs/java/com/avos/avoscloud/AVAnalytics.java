package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for LeanCloud's AVAnalytics. Crash reporting is an outside analytics service, so
 * nothing is reported.
 */
public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enabled) {
    }
}
