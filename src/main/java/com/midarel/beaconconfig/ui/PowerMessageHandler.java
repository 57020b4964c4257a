/*
 * Handler that picks which error dialogs the power screen shows from each message's code.
 */
package com.midarel.beaconconfig.ui;

import android.os.Handler;
import android.os.Message;

class PowerMessageHandler extends Handler {

    final SettingPowerActivity powerActivity;

    PowerMessageHandler(SettingPowerActivity powerActivity) {

        this.powerActivity = powerActivity;

    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            // Code 99 shows the interrupt dialog and then the save-failure dialog as well, so both
            // appear; 118 shows only the latter.
            case 99:

                powerActivity.app.showConnectInterruptDialog(powerActivity.context,
                        new PowerHandlerCloseListener(this));

                // falls through to case 118

            case 118:

                powerActivity.app.showSaveFailDialog(powerActivity.context);

                break;

            // Any other code shows nothing.
            default:

                break;

        }
        super.handleMessage(msg);
    }

}
