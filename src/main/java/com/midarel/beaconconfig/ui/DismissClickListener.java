/*
 * Dialog button listener that dismisses the dialog it was clicked on, whichever button was
 * pressed.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final DfuActivity activity;

    DismissClickListener(DfuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
