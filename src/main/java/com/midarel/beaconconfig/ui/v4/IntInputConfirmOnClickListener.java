package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirm handler for the integer input dialog. It sends the value under "value".
 */
class IntInputConfirmOnClickListener implements DialogInterface.OnClickListener {
    final IntInputDialogFragment holder;

    IntInputConfirmOnClickListener(IntInputDialogFragment intInputDialogFragment) {
        this.holder = intInputDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        // The text must parse as a decimal int. Empty or non-numeric text throws
        // NumberFormatException here.
        args.putInt("value", Integer.valueOf(this.holder.inputEditText.getText().toString()));
        this.holder.listener.onInputConfirmed(this.holder.getTag(), args);
    }
}
