/*
 * Ends a batch of writes: reports success when failCount is 0, failure otherwise, then clears the
 * write flag and counters.
 */
package com.midarel.beaconconfig.ui;

class ResetStateTask implements Runnable {
    final SettingsActivity activity;

    ResetStateTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.failCount == 0) {
            activity.onSaveSucceeded();
        } else {
            activity.showSaveFailed();
        }
        // Reset state to allow more writes.
        activity.writing = false;
        // Zeroing all three counters makes the next batch tally from scratch rather than adding to
        // this one.
        activity.expectedResults = 0;
        activity.successCount = 0;
        activity.failCount = 0;
    }
}
