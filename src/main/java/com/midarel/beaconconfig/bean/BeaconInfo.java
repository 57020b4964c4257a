/*
 * Wraps a scanned Beacon with a list-selection flag and display strings copied from that beacon at
 * construction.
 */
package com.midarel.beaconconfig.bean;

import com.midarel.beacon.kit.Beacon;

public class BeaconInfo {
    private boolean selected;
    private Beacon beacon;
    private String idHex;
    private String serialNumber;
    private String hardwareModel;
    private String firmwareVersion;

    public BeaconInfo(Beacon beacon) {
        this.beacon = beacon;
        // Major and minor each become four uppercase hex digits, so major 1 and minor 255 give
        // "000100FF".
        idHex = String.format("%04X", beacon.getMajor()) + String.format("%04X", beacon.getMinor());
        serialNumber = beacon.getSerialNumber();
        hardwareModel = beacon.getHardwareModelName();
        firmwareVersion = beacon.getFirmwareVersion();
        selected = false;
    }

    public String getHardwareModel() {
        return hardwareModel;
    }

    /**
     * Replaces only the beacon; idHex, serial number, model and firmware version keep the values
     * read in the constructor.
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isSelected() {
        return selected;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public String getIdHex() {
        return idHex;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


}
