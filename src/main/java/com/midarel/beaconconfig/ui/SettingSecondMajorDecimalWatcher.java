/*
 * Turns decimal text in majorDecimalEdit into majorValue and shows the same number in hex in
 * majorEdit. It works with SettingSecondMajorHexWatcher: before writing into majorEdit it detaches
 * that field's hex watcher so the write is not parsed back, and it reattaches the watcher on every
 * path out.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

/**
 * Decimal counterpart of the hex watcher: updates majorValue and majorEdit, within 0..65535.
 */
class SettingSecondMajorDecimalWatcher implements TextWatcher {

    final SettingSecondMajorActivity secondMajorActivity;

    SettingSecondMajorDecimalWatcher(SettingSecondMajorActivity secondMajorActivity) {

        this.secondMajorActivity = secondMajorActivity;

    }

    public void onTextChanged(CharSequence charsequence,
                              int start, int before, int count) {

        secondMajorActivity.majorEdit.removeTextChangedListener(secondMajorActivity.hexWatcher);

        try {
            // parseInt with no radix reads base 10; blank text, letters or numbers too large for
            // an int throw, leaving majorValue as it was.
            secondMajorActivity.majorValue = Integer.parseInt
                    (charsequence.toString());
        } catch (Exception exception) {

            // Blank text empties the hex field; any other unparsable text shows a toast and clears
            // this field, which calls this method again with blank text.
            if (charsequence.toString().equals("")) {

                secondMajorActivity.majorEdit.setText(charsequence.toString());

                secondMajorActivity.majorEdit.setSelection
                        (secondMajorActivity.majorEdit.length());

            } else {

                Toast.makeText(secondMajorActivity, secondMajorActivity.getString(R.string
                        .data_invalid), Toast.LENGTH_SHORT).show();

                secondMajorActivity.majorDecimalEdit.setText("");
                secondMajorActivity.majorDecimalEdit.setSelection(0);

            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            secondMajorActivity.majorEdit.removeTextChangedListener(secondMajorActivity.hexWatcher);
            secondMajorActivity.majorEdit.addTextChangedListener(secondMajorActivity.hexWatcher);
            return;
        }

        // E.g. 65536 or -1 parse but fall outside 0..65535, so they are rejected and the decimal
        // field is cleared.
        if (secondMajorActivity.majorValue > 65535 || secondMajorActivity.majorValue < 0) {

            Toast.makeText(secondMajorActivity, secondMajorActivity.getString(R.string
                    .data_invalid), Toast.LENGTH_SHORT).show();

            secondMajorActivity.majorDecimalEdit.setText("");
            secondMajorActivity.majorDecimalEdit.setSelection(0);
            secondMajorActivity.majorEdit.removeTextChangedListener(secondMajorActivity.hexWatcher);
            secondMajorActivity.majorEdit.addTextChangedListener(secondMajorActivity.hexWatcher);

        } else {

            if (charsequence.toString().equals("")) {

                secondMajorActivity.majorEdit.setText(charsequence.toString());
                secondMajorActivity.majorEdit.setSelection
                        (secondMajorActivity.majorEdit.length());

            } else {

                // E.g. 4096 becomes "1000"; Integer.toHexString writes lowercase digits with no
                // leading zeros.
                String temp = Integer.toHexString(secondMajorActivity.majorValue);

                secondMajorActivity.majorEdit.setText(temp);

                secondMajorActivity.majorEdit.setSelection(temp.length());

            }

            // Reattached only after the write, so this update does not set off the hex watcher.
            secondMajorActivity.majorEdit.addTextChangedListener(secondMajorActivity.hexWatcher);

        }

    }

    public void afterTextChanged(Editable editable) {


    }

    public void beforeTextChanged(CharSequence charsequence,
                                  int start, int count, int after) {

    }
}
