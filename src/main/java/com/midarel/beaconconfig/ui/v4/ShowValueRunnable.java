package com.midarel.beaconconfig.ui.v4;

/**
 * Shows a count in the activity's accelerCountText on the UI thread.
 */
class ShowValueRunnable implements Runnable {
    final SettingsActivity_v4 activity;
    final int value;

    ShowValueRunnable(SettingsActivity_v4 activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        // Concatenating with "" gives the decimal text, so 7 becomes "7".
        this.activity.accelerCountText.setText("" + this.value);
    }
}
