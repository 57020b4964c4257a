/*
 * Sets result code 312 on the handler's activity, then finishes the Activity behind that
 * activity's context; it serves as the connect-interrupt dialog's button.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.view.View;

class FinishResultClickListener implements View.OnClickListener {

    final SettingHandler handler;

    FinishResultClickListener(SettingHandler hd) {
        handler = hd;

    }

    @Override
    public void onClick(View v) {
        handler.activity.setResult(312);
        ((Activity) handler.activity.context).finish();
    }
}
