/*
 * Turns hex text typed into majorEdit into majorValue and writes the decimal form into
 * majorDecimalEdit. The decimal field's watcher is taken off first and put back on every way out
 * of onTextChanged, so writes made here never reach SettingSecondMajorDecimalWatcher and the two
 * fields cannot keep updating each other.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Keeps majorDecimalEdit in step with majorEdit. Both share majorValue, which must stay within
 * 0..65535.
 */
class SettingSecondMajorHexWatcher implements TextWatcher {

    final SettingSecondMajorActivity secondMajorActivity;

    SettingSecondMajorHexWatcher(SettingSecondMajorActivity secondMajorActivity) {

        this.secondMajorActivity = secondMajorActivity;

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        secondMajorActivity.majorDecimalEdit.removeTextChangedListener
                (secondMajorActivity.decimalWatcher);

        try {

            // Base 16: "ffff" gives 65535, the largest accepted value; blank text, non-hex
            // characters or values beyond int range throw and keep majorValue as it was.
            secondMajorActivity.majorValue = Integer.parseInt
                    (charsequence.toString(), 16);

        } catch (Exception exception) {

            // Blank hex text blanks the decimal field; other bad text shows a toast and clears
            // majorEdit, whose change re-enters this method with blank text.
            if (charsequence.toString().equals("")) {

                secondMajorActivity.majorDecimalEdit.setText
                        (charsequence.toString());

                secondMajorActivity.majorDecimalEdit.setSelection
                        (secondMajorActivity.majorDecimalEdit.length());

            } else {

                Toast.makeText(secondMajorActivity, secondMajorActivity.getString
                        (R.string.data_invalid), Toast.LENGTH_SHORT).show();

                secondMajorActivity.majorEdit.setText("");
                secondMajorActivity.majorEdit.setSelection(0);

            }

            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            secondMajorActivity.majorDecimalEdit.removeTextChangedListener
                    (secondMajorActivity.decimalWatcher);
            secondMajorActivity.majorDecimalEdit.addTextChangedListener
                    (secondMajorActivity.decimalWatcher);

            return;
        }

        // Hex "10000" parses to 65536 and "-a" to -10, so both land here: a toast, and the hex
        // field is cleared.
        if (secondMajorActivity.majorValue > 65535
                || secondMajorActivity.majorValue < 0) {

            Toast.makeText(secondMajorActivity, secondMajorActivity.getString
                    (R.string.data_invalid), Toast.LENGTH_SHORT).show();

            secondMajorActivity.majorEdit.setText("");
            secondMajorActivity.majorEdit.setSelection(0);

            secondMajorActivity.majorDecimalEdit.removeTextChangedListener
                    (secondMajorActivity.decimalWatcher);
            secondMajorActivity.majorDecimalEdit.addTextChangedListener
                    (secondMajorActivity.decimalWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                secondMajorActivity.majorDecimalEdit.setText
                        (charsequence.toString());

                secondMajorActivity.majorDecimalEdit.setSelection
                        (secondMajorActivity.majorDecimalEdit.length());

            } else {

                // E.g. "ff" writes "255" to the decimal field and puts the cursor at position 3.
                secondMajorActivity.majorDecimalEdit.setText
                        (secondMajorActivity.majorValue + "");

                secondMajorActivity.majorDecimalEdit.setSelection
                        ((secondMajorActivity.majorValue + "").length());
            }

            // Put back after the decimal field is written, so that write is not parsed again.
            secondMajorActivity.majorDecimalEdit.addTextChangedListener
                    (secondMajorActivity.decimalWatcher);
        }

    }

    /**
     * All the work is in onTextChanged; this and beforeTextChanged are required by TextWatcher and
     * left empty.
     */
    public void afterTextChanged(Editable editable) {


    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {
    }
}
