package com.midarel.beaconconfig.ui.v4;

/**
 * UI-thread step that calls the settings activity's onSaveSuccess after a successful write.
 */
class ShowSuccessRunnable implements Runnable {
    final SettingsWriteCallback callback;

    ShowSuccessRunnable(SettingsWriteCallback settingsWriteCallback) {
        this.callback = settingsWriteCallback;
    }

    @Override
    public void run() {
        this.callback.activity.onSaveSuccess();
    }
}
