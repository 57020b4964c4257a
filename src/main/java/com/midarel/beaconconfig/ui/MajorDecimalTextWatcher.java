/*
 * Keeps the hex field in step with the decimal field on the major-value screen;
 * MajorHexTextWatcher does the reverse. Each edit of the decimal text is parsed into majorValue,
 * checked against the range 0 to 65535, and written to majorInput as lowercase hex. The hex
 * watcher is detached around every write, so the two watchers do not keep triggering each other.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class MajorDecimalTextWatcher implements TextWatcher {
    final SettingMajorActivity activity;

    MajorDecimalTextWatcher(SettingMajorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detached for the whole method, and every exit path attaches it again.
        this.activity.majorInput.removeTextChangedListener(this.activity.hexWatcher);
        try {
            // Empty text, text that is not a decimal int, and values beyond the int range all
            // throw and land in the catch.
            this.activity.majorValue = Integer.parseInt(s.toString(), 10);
        } catch (Exception e) {
            if (s.toString().equals("")) {
                this.activity.majorInput.setText("");
                this.activity.majorInput.setSelection(0);
            } else {
                // The failing text is wiped, and the call that follows with empty text also
                // empties the hex field.
                Toast.makeText(this.activity, this.activity.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
                this.activity.majorDecimalInput.setText("");
                this.activity.majorDecimalInput.setSelection(0);
            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            this.activity.majorInput.removeTextChangedListener(this.activity.hexWatcher);
            this.activity.majorInput.addTextChangedListener(this.activity.hexWatcher);
            return;
        }
        // Negative input such as -5 parses but is rejected here, as is 70000. The cleared field
        // re-enters this watcher just as in the catch.
        if (this.activity.majorValue > 65535 || this.activity.majorValue < 0) {
            Toast.makeText(this.activity, this.activity.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
            this.activity.majorDecimalInput.setText("");
            this.activity.majorDecimalInput.setSelection(0);
            this.activity.majorInput.removeTextChangedListener(this.activity.hexWatcher);
            this.activity.majorInput.addTextChangedListener(this.activity.hexWatcher);
            return;
        }
        if (s.toString().equals("")) {
            this.activity.majorInput.setText("");
            this.activity.majorInput.setSelection(0);
        } else {
            // For example, 4660 becomes "1234" and 255 becomes "ff", and the cursor is moved to
            // the end.
            String sc = "" + Integer.toHexString(this.activity.majorValue);
            this.activity.majorInput.setText(sc);
            this.activity.majorInput.setSelection(sc.length());
        }
        this.activity.majorInput.addTextChangedListener(this.activity.hexWatcher);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
