/*
 * Turns failure messages from the advertising-interval write into dialogs. Message 99 falls into
 * case 118, so it shows the connect-interrupt dialog, whose button finishes with result 312, and
 * then the save-fail dialog. 118 alone shows only the save-fail dialog.
 */
package com.midarel.beaconconfig.ui;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {

    final SettingAdvertisingIntervalActivity activity;

    SettingHandler(SettingAdvertisingIntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 99:
                activity.app.showConnectInterruptDialog(activity.context, new FinishResultClickListener(this));
                // falls through
            case 118:
                activity.app.showSaveFailDialog(activity.context);
                break;
        }
        super.handleMessage(msg);
    }
}
