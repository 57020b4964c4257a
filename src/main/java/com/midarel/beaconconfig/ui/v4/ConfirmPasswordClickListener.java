/*
 * Handles the password dialog's positive button, attached in the fragment's onStart. Only when
 * validatePasswords passes does it store the entered text, report it under "PASSWORD" with the
 * fragment tag, and close the dialog.
 */
package com.midarel.beaconconfig.ui.v4;

import android.os.Bundle;
import android.view.View;

class ConfirmPasswordClickListener implements View.OnClickListener {
    final PasswordDialogFragment owner;

     ConfirmPasswordClickListener(PasswordDialogFragment passwordDialogFragment) {
        owner = passwordDialogFragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.validatePasswords()) {
            owner.password = owner.passwordInput.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("PASSWORD", owner.password);
            owner.listener.onInputConfirmed(owner.getTag(), bundle);
            // Closed by hand, because this listener replaces the button's default handler, which
            // would otherwise dismiss the dialog.
            owner.dismiss();
        }
    }
}
