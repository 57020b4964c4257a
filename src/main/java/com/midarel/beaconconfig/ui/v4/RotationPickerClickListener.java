/*
 * Applies the exponent chosen in a NumberPicker dialog: stores it, recomputes the rotation period,
 * closes the dialog and shows the number on rotationButton. onRotationExponentChanged runs last,
 * so it sees the new field and label.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class RotationPickerClickListener implements DialogInterface.OnClickListener {

    final EidRegisterActivity activity;
    final NumberPicker picker;

    RotationPickerClickListener(EidRegisterActivity activity, NumberPicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rotationExponent = picker.getValue();
        activity.updateRotationPeriod(activity.rotationExponent);
        dialog.dismiss();
        activity.rotationButton.setText(String.format("%d", activity.rotationExponent));
        activity.onRotationExponentChanged();
    }
}
