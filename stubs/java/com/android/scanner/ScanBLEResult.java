// Stands in for the bundled scanner-compat library's scan result (com.android.scanner, not on any registry).
package com.android.scanner;

import android.bluetooth.BluetoothDevice;

/** One received advertisement: the device, its RSSI and the parsed record. */
public class ScanBLEResult {
    private final BluetoothDevice device;
    private final int rssi;
    private final ScanBLERecord scanRecord;

    public ScanBLEResult(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = ScanBLERecord.parseFromBytes(scanRecordBytes);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanBLERecord getScanRecord() {
        return scanRecord;
    }

    public ScanBLERecord b() {
        return scanRecord;
    }
}
