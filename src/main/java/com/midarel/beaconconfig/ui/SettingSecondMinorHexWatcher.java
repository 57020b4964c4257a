/*
 * Parses hex text from minorHexEdit into minorValue and writes its decimal form into
 * minorDecimalEdit. The decimal field's watcher is removed before that write and restored on every
 * exit, so writes made here never reach SettingSecondMinorDecimalWatcher and the two fields cannot
 * keep updating each other.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Keeps minorDecimalEdit in step with minorHexEdit. Both share minorValue, which must stay within
 * 0..65535.
 */
class SettingSecondMinorHexWatcher implements TextWatcher {

    final SettingSecondMinorActivity secondMinorActivity;

    SettingSecondMinorHexWatcher(SettingSecondMinorActivity secondMinorActivity) {

        this.secondMinorActivity = secondMinorActivity;

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        // Removed on entry; each of the three exits below adds it back.
        secondMinorActivity.minorDecimalEdit.removeTextChangedListener
                (secondMinorActivity.decimalWatcher);

        try {

            // Base 16, upper or lower case; blank text, non-hex characters and values past int
            // range throw, leaving minorValue at its previous number.
            secondMinorActivity.minorValue = Integer.parseInt
                    (charsequence.toString(), 16);

        } catch (Exception exception) {

            // Blank hex text blanks the decimal field; other bad text gets a toast and the hex
            // field is emptied, which re-enters this method with blank text.
            if (charsequence.toString().equals("")) {

                secondMinorActivity.minorDecimalEdit.setText(charsequence.toString());

                secondMinorActivity.minorDecimalEdit.setSelection
                        (secondMinorActivity.minorDecimalEdit.length());

            } else {

                Toast.makeText(secondMinorActivity, secondMinorActivity.getString
                        (R.string.data_invalid), Toast.LENGTH_SHORT).show();

                secondMinorActivity.minorHexEdit.setText("");
                secondMinorActivity.minorHexEdit.setSelection(0);

            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            secondMinorActivity.minorDecimalEdit.removeTextChangedListener
                    (secondMinorActivity.decimalWatcher);
            secondMinorActivity.minorDecimalEdit.addTextChangedListener
                    (secondMinorActivity.decimalWatcher);
            return;
        }

        // Hex "10000" gives 65536 and "-f" gives -15; both are refused with a toast and the hex
        // field is cleared.
        if (secondMinorActivity.minorValue > 65535
                || secondMinorActivity.minorValue < 0) {

            Toast.makeText(secondMinorActivity, secondMinorActivity.getString
                    (R.string.data_invalid), Toast.LENGTH_SHORT).show();

            secondMinorActivity.minorHexEdit.setText("");
            secondMinorActivity.minorHexEdit.setSelection(0);

            secondMinorActivity.minorDecimalEdit.removeTextChangedListener
                    (secondMinorActivity.decimalWatcher);
            secondMinorActivity.minorDecimalEdit.addTextChangedListener
                    (secondMinorActivity.decimalWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                secondMinorActivity.minorDecimalEdit.setText
                        (charsequence.toString());

                secondMinorActivity.minorDecimalEdit.setSelection
                        (secondMinorActivity.minorDecimalEdit.length());

            } else {

                // E.g. "abcd" shows as 43981, with the cursor after its last digit.
                secondMinorActivity.minorDecimalEdit.setText
                        (secondMinorActivity.minorValue + "");

                secondMinorActivity.minorDecimalEdit.setSelection
                        ((secondMinorActivity.minorValue + "").length());

            }

            // Restored only after the decimal field is written, so that write is not parsed back.
            secondMinorActivity.minorDecimalEdit.addTextChangedListener
                    (secondMinorActivity.decimalWatcher);
        }

    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {

    }
}
