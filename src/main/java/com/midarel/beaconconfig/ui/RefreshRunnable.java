package com.midarel.beaconconfig.ui;

/**
 * Calls showScanFailed on the activity held by the given ScanWaitTask.
 */
class RefreshRunnable implements Runnable {

    final MainActivity.ScanWaitTask scanRunnable;

    RefreshRunnable(MainActivity.ScanWaitTask task) {
        scanRunnable = task;
    }

    @Override
    public void run() {
        scanRunnable.mainActivity.showScanFailed();
    }
}
