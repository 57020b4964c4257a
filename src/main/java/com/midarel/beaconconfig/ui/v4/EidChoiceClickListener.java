/*
 * When a dialog item is picked, stores its index in the activity's choiceIndex and shows the
 * matching entry of items in choiceView; which must fall inside items.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;

class EidChoiceClickListener implements DialogInterface.OnClickListener {

    final EidRegisterActivity activity;
    final String[] items;

    EidChoiceClickListener(EidRegisterActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.choiceIndex = which;
        activity.choiceView.setText(items[which]);
    }
}
