/*
 * When run, resets the activity's views and then cancels the notification posted under
 * DfuService.NOTIFICATION_ID through the system NotificationManager.
 */
package com.midarel.beaconconfig.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.midarel.beaconconfig.dfu.DfuService;

class NotificationCancelRunnable implements Runnable
{
    final DfuActivity activity;

    NotificationCancelRunnable(DfuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.resetViews();
        ((NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DfuService.NOTIFICATION_ID);
    }
}
