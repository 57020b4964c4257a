package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for the LeanCloud (AVOSCloud) SDK entry point. Cloud initialisation belongs to an
 * outside analytics service, so nothing is contacted.
 */
public class AVOSCloud {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
