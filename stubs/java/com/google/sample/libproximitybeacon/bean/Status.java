// Stands in for libproximitybeacon's beacon status: the Proximity Beacon API's status strings.
package com.google.sample.libproximitybeacon.bean;

public enum Status {
    STATUS_UNSPECIFIED,
    ACTIVE,
    DECOMMISSIONED,
    INACTIVE
}
