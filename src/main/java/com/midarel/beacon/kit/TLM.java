/*
 * Holds a TLM frame's battery, temperature, count and time values; only the time has a public
 * getter.
 */
package com.midarel.beacon.kit;

/** Values of an Eddystone TLM frame. */
public class TLM {
    int battery;
    int temperature;
    int advCount;
    int startTime;

    /** Time-since-boot counter of the frame. */
    public int getStartTime() {
        return startTime;
    }
}
