/*
 * Names the secure broadcast rotation settings, from off through five seconds up to thirty days;
 * UNKNOWN is left out when a configuration is written.
 */
package com.midarel.beacon.kit.constants;

/** Rotation intervals of the secure broadcast; wire codes live in MidarelUtils. */
public enum SecureBroadcastInterval {
    DISABLED,
    SECURE_BROADCAST_INTERVAL_5_SECONDS,
    SECURE_BROADCAST_INTERVAL_1_MINTE,
    SECURE_BROADCAST_INTERVAL_1_HONR,
    SECURE_BROADCAST_INTERVAL_1_DAY,
    SECURE_BROADCAST_INTERVAL_7_DAYS,
    SECURE_BROADCAST_INTERVAL_30_DAYS,
    UNKNOWN
}
