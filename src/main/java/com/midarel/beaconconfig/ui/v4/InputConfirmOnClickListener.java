/*
 * Confirm handler for InputDialogFragment. It puts the edited text under the INPUT key and passes
 * it to the host activity's OnInputConfirmedListener, together with the fragment tag that names
 * the setting.
 */
package com.midarel.beaconconfig.ui.v4;

import android.content.DialogInterface;
import android.os.Bundle;

class InputConfirmOnClickListener implements DialogInterface.OnClickListener {
    final InputDialogFragment fragment;

    InputConfirmOnClickListener(InputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        args.putString("INPUT", this.fragment.inputEditText.getText().toString());
        // The tag is the only thing that tells the listener which setting the text belongs to.
        this.fragment.listener.onInputConfirmed(this.fragment.getTag(), args);
    }
}
