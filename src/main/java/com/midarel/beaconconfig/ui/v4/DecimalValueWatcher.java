/*
 * Keeps the integer dialog's hex field in step with its decimal field. Each edit to the decimal
 * text is parsed base 10 into the owner's shared value; a value in 0..65535 is written to the hex
 * field in hex. Text that does not parse, or lies out of range, shows a toast and clears the
 * decimal field. HexValueWatcher does the mirror job, and each detaches the other around its
 * writes.
 */
package com.midarel.beaconconfig.ui.v4;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class DecimalValueWatcher implements TextWatcher {
    final IntInputDialogFragment owner;

     DecimalValueWatcher(IntInputDialogFragment intInputDialogFragment) {
        owner = intInputDialogFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every change to the decimal field, including changes this method makes itself when
     * it clears the field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detach the hex watcher so writing hex text below does not call back into this field.
        // Every exit path re-attaches it, once.
        owner.hexInput.removeTextChangedListener(owner.hexWatcher);
        try {
            // Empty text also throws NumberFormatException, so the empty case is handled in the
            // catch and clears the hex field without a toast.
            owner.value = Integer.parseInt(s.toString(), 10);
        } catch (Exception e) {
            if (s.toString().equals("")) {
                owner.hexInput.setText("");
                owner.hexInput.setSelection(0);
            } else {
                // Non-empty text that will not parse lands here. Clearing the decimal field
                // re-enters this method with empty text, which also empties the hex field.
                Toast.makeText(owner.getActivity(), owner.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
                owner.decimalInput.setText("");
                owner.decimalInput.setSelection(0);
            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            owner.hexInput.removeTextChangedListener(owner.hexWatcher);
            owner.hexInput.addTextChangedListener(owner.hexWatcher);
            return;
        }
        // For example "65535" passes and gives "ffff", while "70000" parses but fails and takes
        // the toast branch.
        if (owner.value <= 65535 && owner.value >= 0) {
            if (s.toString().equals("")) {
                owner.hexInput.setText("");
                owner.hexInput.setSelection(0);
            } else {
                // toHexString gives lowercase digits with no padding, so 255 becomes "ff" and the
                // cursor ends at 2.
                String result = Integer.toHexString(owner.value);
                owner.hexInput.setText(result);
                owner.hexInput.setSelection(result.length());
            }
            owner.hexInput.addTextChangedListener(owner.hexWatcher);

        } else {
            // Clearing the decimal field re-enters with empty text, which empties the hex field
            // through the catch path.
            Toast.makeText(owner.getActivity(), owner.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
            owner.decimalInput.setText("");
            owner.decimalInput.setSelection(0);
            owner.hexInput.removeTextChangedListener(owner.hexWatcher);
            owner.hexInput.addTextChangedListener(owner.hexWatcher);
        }
    }
}
