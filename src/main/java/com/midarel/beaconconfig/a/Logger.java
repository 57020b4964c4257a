/*
 * Keeps a process-wide logging flag behind static methods; enable turns it on and nothing in this
 * class turns it off.
 */
package com.midarel.beaconconfig.a;

public class Logger {

    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void log(String log) {
    }

    public static void logException(String log, Throwable e) {
    }
}
