/*
 * Captures a list position and a refreshing flag at construction. When run, it passes them to the
 * activity's updateDfuState, so that call can be queued as a Runnable.
 */
package com.midarel.beaconconfig.ui;

class DfuStateRunnable implements Runnable
{
    final DfuActivity activity;
    final int position;
    final boolean refreshing;

    DfuStateRunnable(DfuActivity activity, int position, boolean refreshing)
    {
        this.activity = activity;
        this.position = position;
        this.refreshing = refreshing;
    }

    @Override
    public void run()
    {
        this.activity.updateDfuState(this.position, this.refreshing);
    }
}
