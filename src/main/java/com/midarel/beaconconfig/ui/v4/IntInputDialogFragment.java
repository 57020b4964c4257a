/*
 * Edits one int in two linked fields, starting from the "value" argument. onCreate calls initView,
 * which inflates the layout and creates both watchers. onCreateDialog fills the fields, attaches
 * the watchers and builds the dialog, and IntInputConfirmOnClickListener reads inputEditText when
 * the positive button is pressed. The instance must come from newInstance, because onCreateDialog
 * reads the arguments bundle without a null check.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midarel.beaconconfig.R;

/**
 * Major/minor dialog. The hex and decimal fields are kept in step by their watchers; confirm sends
 * the decimal field as "value". The fragment tag picks the title and is returned as the key.
 */
public class IntInputDialogFragment extends CallbackDialogFragment {
    EditText hexInput;
    EditText decimalInput;
    /**
     * The field IntInputConfirmOnClickListener reads: the decimal one.
     */
    EditText inputEditText;
    TextWatcher hexWatcher;
    TextWatcher decimalWatcher;
    /**
     * Read again from the arguments each time onCreateDialog runs.
     */
    int value;
    private View inputView;

    public static IntInputDialogFragment newInstance(int value) {
        IntInputDialogFragment fragment = new IntInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("value", value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The view is inflated without a parent because AlertDialog's setView attaches it later.
        this.inputView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings_int_input_v4, null);
        this.hexInput = (EditText) this.inputView.findViewById(R.id.int_input_v4_et_hex);
        this.decimalInput = (EditText) this.inputView.findViewById(R.id.int_input_v4_et_decimal);
        // Confirm reads only the decimal field, so typed hex reaches the result only by way of the
        // hex watcher updating that field.
        this.inputEditText = this.decimalInput;
        this.hexWatcher = new HexValueWatcher(this);
        this.decimalWatcher = new DecimalValueWatcher(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.value = getArguments().getInt("value");
        // Both fields are filled before the watchers are attached, so neither echoes into the other.
        this.decimalInput.setText(String.valueOf(this.value));
        // toHexString gives lower-case hex without a prefix: 4660 shows as 1234, and -1 shows as
        // ffffffff.
        this.hexInput.setText(Integer.toHexString(this.value));
        this.hexInput.addTextChangedListener(this.hexWatcher);
        this.decimalInput.addTextChangedListener(this.decimalWatcher);
        // Every tag other than "SETTINGS_MINOR" gets the major title. The fragment must be shown
        // with a tag, since a null tag throws here.
        int titleId = getTag().equals("SETTINGS_MINOR") ? R.string.int_input_minor_title
                : R.string.int_input_major_title;
        // The cancel button has no listener, so it just closes the dialog and reports nothing.
        return new AlertDialog.Builder(getActivity()).setTitle(titleId).setView(this.inputView)
                .setPositiveButton(getString(R.string.confirm), new IntInputConfirmOnClickListener(this))
                .setNegativeButton(getString(R.string.cancel), null).create();
    }
}
