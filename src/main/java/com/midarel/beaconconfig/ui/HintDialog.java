package com.midarel.beaconconfig.ui;

import android.content.Context;

/**
 * The hint dialog under its older name; PopupDialog holds the implementation.
 */
public class HintDialog extends PopupDialog {

    public HintDialog(Context context, boolean showPwd) {
        super(context, showPwd);
    }

    public HintDialog(Context context, boolean showPwd, boolean isMultiple) {
        super(context, showPwd, isMultiple);
    }
}
