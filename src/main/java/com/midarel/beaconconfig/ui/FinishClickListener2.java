package com.midarel.beaconconfig.ui;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {
    final SettingsActivity activity;

    FinishClickListener2(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the whole activity rather than a dialog.
        activity.finish();
    }
}
