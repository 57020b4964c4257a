/*
 * Parses hex text typed into the minor field into minorValue and writes its decimal form into the
 * decimal field. It mirrors SettingMinorDecimalWatcher: the decimal watcher is detached while this
 * one writes and attached again afterwards, so the two fields update each other only once per
 * edit.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Keeps the decimal field in step with this hex field. Both share minorActivity.minorValue, which
 * must stay within 0..65535.
 */
class SettingMinorHexWatcher implements TextWatcher {

    final SettingMinorActivity minorActivity;

    SettingMinorHexWatcher(SettingMinorActivity minorActivity) {

        this.minorActivity = minorActivity;

    }

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        // Detached on entry; every return path below reattaches it.
        minorActivity.minorDecimalInput.removeTextChangedListener
                (minorActivity.decimalWatcher);

        try {
            // Radix 16, so "FF" and "ff" both give 255; blank text, non-hex letters and values
            // past int range throw and leave minorValue unchanged.
            minorActivity.minorValue = Integer.parseInt
                    (charsequence.toString(), 16);
        } catch (Exception exception) {

            // Blank hex text blanks the decimal field; other bad text gets a toast and the hex
            // field is cleared, which re-enters this method with blank text.
            if (charsequence.toString().equals("")) {

                minorActivity.minorDecimalInput.setText(charsequence.toString());

                minorActivity.minorDecimalInput.setSelection
                        (minorActivity.minorDecimalInput.length());

            } else {

                Toast.makeText(minorActivity, minorActivity.getString
                        (R.string.data_invalid), Toast.LENGTH_SHORT).show();

                minorActivity.minorInput.setText("");
                minorActivity.minorInput.setSelection(0);

            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            minorActivity.minorDecimalInput.removeTextChangedListener
                    (minorActivity.decimalWatcher);
            minorActivity.minorDecimalInput.addTextChangedListener
                    (minorActivity.decimalWatcher);
            return;
        }

        // Hex "10000" parses to 65536 and "-1" to -1; both are rejected here with a toast and the
        // hex field is cleared.
        if (minorActivity.minorValue > 65535 || minorActivity.minorValue < 0) {

            Toast.makeText(minorActivity, minorActivity.getString
                    (R.string.data_invalid), Toast.LENGTH_SHORT).show();

            minorActivity.minorInput.setText("");
            minorActivity.minorInput.setSelection(0);

            minorActivity.minorDecimalInput.removeTextChangedListener
                    (minorActivity.decimalWatcher);
            minorActivity.minorDecimalInput.addTextChangedListener
                    (minorActivity.decimalWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                minorActivity.minorDecimalInput.setText(charsequence.toString());
                minorActivity.minorDecimalInput.setSelection
                        (minorActivity.minorDecimalInput.length());

            } else {

                // E.g. "1f4" shows as 500 in the decimal field, with the cursor after its last
                // digit.
                minorActivity.minorDecimalInput.setText
                        (minorActivity.minorValue + "");

                minorActivity.minorDecimalInput.setSelection
                        ((minorActivity.minorValue + "").length());
            }
            // Attached again only after the decimal field is written, so that write does not run
            // the decimal watcher.
            minorActivity.minorDecimalInput.addTextChangedListener
                    (minorActivity.decimalWatcher);
        }
    }
}
