/*
 * Close-button handler for the connection-interrupted dialog raised by PowerMessageHandler; it
 * ends the power screen with result code 312.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.view.View;

class PowerHandlerCloseListener implements View.OnClickListener {

    final PowerMessageHandler powerHandler;

    PowerHandlerCloseListener(PowerMessageHandler powerHandler) {

        this.powerHandler = powerHandler;

    }

    public void onClick(View view) {

        // The screen's stored context must be an Activity, or the cast below throws.
        powerHandler.powerActivity.setResult(312);
        ((Activity) powerHandler.powerActivity.context).finish();

    }
}
