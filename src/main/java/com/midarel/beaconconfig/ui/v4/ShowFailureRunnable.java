package com.midarel.beaconconfig.ui.v4;

/**
 * UI-thread step that calls the settings activity's onSaveFailure after a failed write.
 */
class ShowFailureRunnable implements Runnable {
    final SettingsWriteCallback callback;

    ShowFailureRunnable(SettingsWriteCallback settingsWriteCallback) {
        this.callback = settingsWriteCallback;
    }

    @Override
    public void run() {
        this.callback.activity.onSaveFailure();
    }
}
