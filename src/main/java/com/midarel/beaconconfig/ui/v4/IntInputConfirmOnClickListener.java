package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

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
        // The text must parse as a decimal int. Empty text, as the watchers leave after invalid
        // input, keeps the old value.
        try {
            args.putInt("value", Integer.valueOf(this.holder.inputEditText.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this.holder.getActivity(), this.holder.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        this.holder.listener.onInputConfirmed(this.holder.getTag(), args);
    }
}
