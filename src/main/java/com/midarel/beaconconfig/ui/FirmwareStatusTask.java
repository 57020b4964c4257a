/*
 * Holds one updateProgress call, with its value and error flag fixed at construction, so the call
 * can be posted as a Runnable.
 */
package com.midarel.beaconconfig.ui;

class FirmwareStatusTask implements Runnable {
    final FirmwareUpdateActivity activity;
    final int value;
    final boolean isError;

    FirmwareStatusTask(FirmwareUpdateActivity activity, int value, boolean isError) {
        this.activity=activity;
        this.value= value;
        this.isError = isError;
    }

    @Override public void run() {
        activity.updateProgress(value, isError);
    }
}
