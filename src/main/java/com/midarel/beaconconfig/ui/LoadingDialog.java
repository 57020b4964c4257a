/*
 * A loading dialog in the CustomDialog style that uses the loading_dialog layout. show and dismiss
 * only call the Dialog versions.
 */
package com.midarel.beaconconfig.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.midarel.beaconconfig.R;

public class LoadingDialog extends Dialog {

    private Context context = null;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog);
        // Not cancelable, so back presses and outside touches leave the dialog open until dismiss
        // is called.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
