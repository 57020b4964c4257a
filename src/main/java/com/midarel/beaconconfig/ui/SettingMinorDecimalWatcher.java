/*
 * Mirrors decimal text typed on the minor setting screen into its hex field and records the parsed
 * number in minorValue. It pairs with SettingMinorHexWatcher: each one detaches the other before
 * writing into the other's field, so a single edit does not bounce between the two, and attaches
 * it again before returning.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Decimal counterpart of the hex watcher: updates minorValue and the hex field, within 0..65535.
 */
class SettingMinorDecimalWatcher implements TextWatcher {

    final SettingMinorActivity minorActivity;

    SettingMinorDecimalWatcher(SettingMinorActivity minorActivity) {

        this.minorActivity = minorActivity;

    }

    public void afterTextChanged(Editable editable) {


    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        // Detached for the whole method; each of the three exit paths below adds it back.
        minorActivity.minorInput.removeTextChangedListener
                (minorActivity.hexWatcher);

        try {
            // Blank text, non-digits or numbers past int range throw here, e.g. "12a" or
            // "99999999999", so minorValue keeps its last parsed value.
            minorActivity.minorValue = Integer.parseInt(charsequence.toString(), 10);
        } catch (Exception exception) {

            // A cleared field clears the hex field too; any other bad text is rejected with a
            // toast and this field is emptied, which runs this method again with blank text.
            if (charsequence.toString().equals("")) {

                minorActivity.minorInput.setText(charsequence.toString());

                minorActivity.minorInput.setSelection
                        (minorActivity.minorInput.length());

            } else {

                Toast.makeText(minorActivity, minorActivity.getString(R.string
                        .data_invalid), Toast.LENGTH_SHORT).show();

                minorActivity.minorDecimalInput.setText("");
                minorActivity.minorDecimalInput.setSelection(0);

            }

            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            minorActivity.minorInput.removeTextChangedListener
                    (minorActivity.hexWatcher);
            minorActivity.minorInput.addTextChangedListener
                    (minorActivity.hexWatcher);

            return;
        }

        // Parsed but outside 0..65535, e.g. 70000 or -5: rejected with a toast and the decimal
        // field is cleared.
        if (minorActivity.minorValue > 65535 || minorActivity.minorValue < 0) {

            Toast.makeText(minorActivity, minorActivity.getString(R.string.data_invalid),
                    Toast.LENGTH_SHORT).show();

            minorActivity.minorDecimalInput.setText("");
            minorActivity.minorDecimalInput.setSelection(0);

            minorActivity.minorInput.removeTextChangedListener
                    (minorActivity.hexWatcher);
            minorActivity.minorInput.addTextChangedListener
                    (minorActivity.hexWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                minorActivity.minorInput.setText(charsequence.toString());
                minorActivity.minorInput.setSelection
                        (minorActivity.minorInput.length());

            } else {

                // E.g. 300 becomes "12c"; the cursor goes to the end of the new hex text.
                String temp = Integer.toHexString(minorActivity.minorValue);

                minorActivity.minorInput.setText(temp);

                minorActivity.minorInput.setSelection(temp.length());
            }

            // Reattached only after the hex field is written, so that write is not parsed back
            // into the decimal field.
            minorActivity.minorInput.addTextChangedListener
                    (minorActivity.hexWatcher);

        }
    }
}
