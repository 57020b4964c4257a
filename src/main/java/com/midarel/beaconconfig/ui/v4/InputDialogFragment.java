/*
 * Text-input dialog whose title and limits depend on the fragment tag. The layout is inflated in
 * onCreate, and onCreateDialog fills in the starting text under the INPUT argument. Confirming
 * hands the text to InputConfirmOnClickListener, which calls the host activity's listener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midarel.beaconconfig.R;

public class InputDialogFragment extends CallbackDialogFragment {
    EditText inputEditText;
    private View inputView;

    /**
     * Stores the starting text under INPUT. It must be non-null, because onCreateDialog reads its
     * length.
     */
    public static InputDialogFragment newInstance(String input) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("INPUT", input);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here means the edit field already exists when onCreateDialog fills and filters
        // it.
        initView();
    }

    private void initView() {
        this.inputView = LayoutInflater.from(getActivity()).inflate(R.layout
                .dialog_settings_input_v4, null);
        this.inputEditText = (EditText) this.inputView.findViewById(R.id
                .settings_input_v4_et_input);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = 0;
        String input = getArguments().getString("INPUT");
        this.inputEditText.setText(input);
        // Puts the cursor after the last character. For example, "abc" places it at 3.
        Selection.setSelection(this.inputEditText.getText(), input.length());
        // A tag other than the three known ones keeps titleId at 0 and adds no length filter.
        if (getTag().equals("SETTINGS_UID")) {
            titleId = R.string.settings_uid;
            // UID input is capped at 32 characters.
            this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        } else if (getTag().equals("SETTINGS_URL")) {
            titleId = R.string.settings_url;
        } else if (getTag().equals("SETTINGS_MEASURED_RSSI")) {
            titleId = R.string.settings_mrssi;
        }
        // The cancel button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(titleId).setView(this.inputView)
                .setPositiveButton
                (getString(R.string.confirm), new InputConfirmOnClickListener(this)).setNegativeButton(getString
                (R.string.cancel), null).create();
    }
}
