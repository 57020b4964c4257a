/*
 * Keeps the integer dialog's decimal field in step with its hex field. Each edit to the hex text
 * is parsed base 16 into the owner's shared value; a value in 0..65535 is written to the decimal
 * field as base-10 text. Text that does not parse, or lies out of range, shows a toast and clears
 * the hex field. DecimalValueWatcher does the mirror job, and each detaches the other around its
 * writes.
 */
package com.midarel.beaconconfig.ui.v4;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class HexValueWatcher implements TextWatcher {
    final IntInputDialogFragment owner;

     HexValueWatcher(IntInputDialogFragment intInputDialogFragment) {
        owner = intInputDialogFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every change to the hex field, including the clears this method makes itself.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detach the decimal watcher so the setText calls below do not fire it and echo back into
        // this field. Every exit path re-attaches it, once.
        owner.decimalInput.removeTextChangedListener(owner.decimalWatcher);
        try {
            // Base 16 accepts either case, so "FF" and "ff" both give 255. Empty text, non-hex
            // text, and values past the int range such as "ffffffff" all throw.
            owner.value = Integer.parseInt(s.toString(), 16);
        } catch (Exception e) {
            if (s.toString().equals("")) {
                owner.decimalInput.setText("");
                owner.decimalInput.setSelection(0);
            } else {
                Toast.makeText(owner.getActivity(), owner.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
                owner.hexInput.setText("");
                owner.hexInput.setSelection(0);
            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            owner.decimalInput.removeTextChangedListener(owner.decimalWatcher);
            owner.decimalInput.addTextChangedListener(owner.decimalWatcher);
            return;
        }
        // For example "ffff" gives 65535 and passes, while "10000" gives 65536 and takes the toast
        // branch.
        if (owner.value <= 65535 && owner.value >= 0) {
            if (s.toString().equals("")) {
                owner.decimalInput.setText("");
                owner.decimalInput.setSelection(0);
            } else {
                // Cursor goes to the end of the decimal text, so 65535 leaves it at 5.
                owner.decimalInput.setText("" + owner.value);
                owner.decimalInput.setSelection((owner.value + "").length());
            }
            owner.decimalInput.addTextChangedListener(owner.decimalWatcher);
        } else {
            // Clearing the hex field re-enters with empty text, which empties the decimal field
            // through the catch path.
            Toast.makeText(owner.getActivity(), owner.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
            owner.hexInput.setText("");
            owner.hexInput.setSelection(0);
            owner.decimalInput.removeTextChangedListener(owner.decimalWatcher);
            owner.decimalInput.addTextChangedListener(owner.decimalWatcher);
        }
    }
}
