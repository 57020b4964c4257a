/*
 * Parses decimal text from minorDecimalEdit into minorValue and writes the hex form into
 * minorHexEdit. It is paired with SettingSecondMinorHexWatcher on that field: the hex watcher is
 * removed before anything is written there and added back on each of the three exits, so one
 * keystroke updates the other field once and stops.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Decimal counterpart of the hex watcher: updates minorValue and minorHexEdit, within 0..65535.
 */
class SettingSecondMinorDecimalWatcher implements TextWatcher {

    final SettingSecondMinorActivity secondMinorActivity;

    SettingSecondMinorDecimalWatcher(SettingSecondMinorActivity secondMinorActivity) {

        this.secondMinorActivity = secondMinorActivity;

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        // Removed here; the catch, out-of-range and valid paths each add it back.
        secondMinorActivity.minorHexEdit.removeTextChangedListener
                (secondMinorActivity.hexWatcher);

        try {

            // Radix 10; blank text, signs with no digits, letters or values past int range throw
            // and leave minorValue at its previous number.
            secondMinorActivity.minorValue = Integer.parseInt
                    (charsequence.toString(), 10);

        } catch (Exception exception) {

            // Blank text blanks the hex field as well; other bad text gets a toast and the decimal
            // field is cleared, which re-enters this method with blank text.
            if (charsequence.toString().equals("")) {

                secondMinorActivity.minorHexEdit.setText(charsequence.toString());

                secondMinorActivity.minorHexEdit.setSelection(secondMinorActivity
                        .minorHexEdit.length());

            } else {

                Toast.makeText(secondMinorActivity, secondMinorActivity.getString
                        (R.string.data_invalid), Toast.LENGTH_SHORT).show();

                secondMinorActivity.minorDecimalEdit.setText("");
                secondMinorActivity.minorDecimalEdit.setSelection(0);

            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            secondMinorActivity.minorHexEdit.removeTextChangedListener
                    (secondMinorActivity.hexWatcher);
            secondMinorActivity.minorHexEdit.addTextChangedListener
                    (secondMinorActivity.hexWatcher);
            return;
        }

        // E.g. 70000 or -3 parse yet lie outside 0..65535, so they are refused with a toast and
        // the decimal field is emptied.
        if (secondMinorActivity.minorValue > 65535
                || secondMinorActivity.minorValue < 0) {

            Toast.makeText(secondMinorActivity, secondMinorActivity.getString
                    (R.string.data_invalid), Toast.LENGTH_SHORT).show();

            secondMinorActivity.minorDecimalEdit.setText("");
            secondMinorActivity.minorDecimalEdit.setSelection(0);

            secondMinorActivity.minorHexEdit.removeTextChangedListener
                    (secondMinorActivity.hexWatcher);
            secondMinorActivity.minorHexEdit.addTextChangedListener
                    (secondMinorActivity.hexWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                secondMinorActivity.minorHexEdit.setText
                        (charsequence.toString());

                secondMinorActivity.minorHexEdit.setSelection
                        (secondMinorActivity.minorHexEdit.length());

            } else {

                // E.g. 12345 becomes "3039" and the cursor goes after its last digit; the appended
                // "" does not change the string.
                String temp = Integer.toHexString
                        (secondMinorActivity.minorValue) + "";

                secondMinorActivity.minorHexEdit.setText(temp);

                secondMinorActivity.minorHexEdit.setSelection(temp.length());
            }

            // Attached again only after the hex field is written, so that write does not run the
            // hex watcher.
            secondMinorActivity.minorHexEdit.addTextChangedListener
                    (secondMinorActivity.hexWatcher);

        }
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {

    }
}
