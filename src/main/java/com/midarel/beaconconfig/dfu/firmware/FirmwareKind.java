/*
 * Empty type that serves as a firmware file's kind.
 */
package com.midarel.beaconconfig.dfu.firmware;

public class FirmwareKind {
}
