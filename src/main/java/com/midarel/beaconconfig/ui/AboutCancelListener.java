/*
 * Click handler for a dialog button that cancels the dialog it was clicked in; cancel() also runs
 * any cancel listener set on that dialog before closing it.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;

class AboutCancelListener implements DialogInterface.OnClickListener {
    final AboutActivity aboutActivity;

    AboutCancelListener(AboutActivity aboutactivity) {
        this.aboutActivity = aboutactivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
