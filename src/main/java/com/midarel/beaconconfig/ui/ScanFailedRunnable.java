/*
 * Reaches the activity through the task's mainActivity field, so that field must hold a
 * MainActivity by the time run() executes.
 */
package com.midarel.beaconconfig.ui;

/**
 * Calls showScanFailed on the activity held by the given ScanWaitTask.
 */
class ScanFailedRunnable implements Runnable {

    final MainActivity.ScanWaitTask scanRunnable;

    ScanFailedRunnable(MainActivity.ScanWaitTask task) {
        scanRunnable = task;
    }

    @Override
    public void run() {
        scanRunnable.mainActivity.showScanFailed();
    }
}
