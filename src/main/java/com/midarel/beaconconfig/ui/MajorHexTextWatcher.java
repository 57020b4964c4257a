/*
 * Mirror of MajorDecimalTextWatcher for the hex field. Each edit of majorInput is parsed as base
 * 16 into majorValue, checked against the range 0 to 65535, and shown in majorDecimalInput as
 * decimal. The decimal watcher is detached while the decimal field is written, so that write is
 * not parsed back and used to rewrite this field.
 */
package com.midarel.beaconconfig.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.midarel.beaconconfig.R;

class MajorHexTextWatcher implements TextWatcher {
    final SettingMajorActivity activity;

    MajorHexTextWatcher(SettingMajorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.majorDecimalInput.removeTextChangedListener(this.activity.decimalWatcher);
        try {
            // Hex digits parse in either case, so "FF" and "ff" are both 255. An empty string, a
            // non-hex character or a value beyond the int range throws.
            this.activity.majorValue = Integer.parseInt(s.toString(), 16);
        } catch (Exception e) {
            if (s.toString().equals("")) {
                this.activity.majorDecimalInput.setText("");
                this.activity.majorDecimalInput.setSelection(0);
            } else {
                // Invalid text clears this field, and the call that follows with empty text clears
                // the decimal field as well.
                Toast.makeText(this.activity, this.activity.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
                this.activity.majorInput.setText("");
                this.activity.majorInput.setSelection(0);
            }
            // Clearing this field re-enters here and re-attaches it, so drop that copy first.
            this.activity.majorDecimalInput.removeTextChangedListener(this.activity.decimalWatcher);
            this.activity.majorDecimalInput.addTextChangedListener(this.activity.decimalWatcher);
            return;
        }
        // For example, "10000" parses to 65536 and is rejected, "ffff" gives 65535 and passes, and
        // "-1" parses to -1 and is rejected.
        if (this.activity.majorValue > 65535 || this.activity.majorValue < 0) {
            Toast.makeText(this.activity, this.activity.getString(R.string.data_invalid), Toast.LENGTH_SHORT).show();
            this.activity.majorInput.setText("");
            this.activity.majorInput.setSelection(0);
            this.activity.majorDecimalInput.removeTextChangedListener(this.activity.decimalWatcher);
            this.activity.majorDecimalInput.addTextChangedListener(this.activity.decimalWatcher);
            return;
        }
        if (s.toString().equals("")) {
            this.activity.majorDecimalInput.setText("");
            this.activity.majorDecimalInput.setSelection(0);
        } else {
            // For example, "ff" yields 255, and the decimal field shows "255" with the cursor
            // after the last digit.
            String sc = "" + this.activity.majorValue;
            this.activity.majorDecimalInput.setText(sc);
            this.activity.majorDecimalInput.setSelection(sc.length());
        }
        this.activity.majorDecimalInput.addTextChangedListener(this.activity.decimalWatcher);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
