/*
 * Dialog that asks for a password twice and reports it through its callbacks. Views are inflated
 * in onCreate, before onCreateDialog places them in an AlertDialog. In onStart the positive button
 * is rewired to ConfirmPasswordClickListener, which calls validatePasswords and reads the
 * package-visible passwordInput and password fields. Cancel goes to cancelListener with the
 * fragment tag.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midarel.beaconconfig.R;

public class PasswordDialogFragment extends CallbackDialogFragment {
    /**
     * Package-visible so ConfirmPasswordClickListener can read the typed text.
     */
    EditText passwordInput;
    /**
     * Set only by ConfirmPasswordClickListener, after the two entries validate.
     */
    String password;
    private View dialogView;
    private AlertDialog dialog;
    private EditText mPasswordConfirmInput;

    public static PasswordDialogFragment newInstance() {
        return new PasswordDialogFragment();
    }

    /**
     * Checks in order: password empty, confirmation empty, texts differ. The first failing check
     * focuses its field and shows an error there, and only two identical non-empty texts return
     * true. For example, "abc" and "abd" fail on the confirmation field with password_not_same.
     */
    final boolean validatePasswords() {
        String passwordText = passwordInput.getText().toString();
        String confirmText = mPasswordConfirmInput.getText().toString();
        if (TextUtils.isEmpty(passwordText)) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.password_not_be_null));
        } else if (TextUtils.isEmpty(confirmText)) {
            mPasswordConfirmInput.requestFocus();
            mPasswordConfirmInput.setError(getString(R.string.password_not_be_null));
        } else if (passwordText.equals(confirmText)) {
            return true;
        } else {
            mPasswordConfirmInput.requestFocus();
            mPasswordConfirmInput.setError(getString(R.string.password_not_same));
        }
        return false;
    }

    private void initViews() {
        // Inflated without a parent because the AlertDialog hosts it through setView.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings_password_v4, null);
        passwordInput = (EditText) dialogView.findViewById(R.id.settings_v4_et_password);
        mPasswordConfirmInput = (EditText) dialogView.findViewById(R.id.settings_v4_et_password_confirm);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Back or outside-touch cancels report through cancelListener, as the Cancel button
        // does.
        this.cancelListener.onDialogCancelled(getTag());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views must exist before onCreateDialog, which passes dialogView to the builder.
        initViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Passing null still creates the positive button; the dialog is kept in a field so onStart
        // can reach that button.
        dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_password).setView(dialogView).setPositiveButton(getString(R.string.confirm), null).setNegativeButton(getString(R.string.cancel), new CancelClickListener(this)).create();
        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, which creates its buttons. getButton needs that first.
        super.onStart();
        // The positive button is wired here so that the dialog stays open when validation fails
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmPasswordClickListener(this));
    }
}
