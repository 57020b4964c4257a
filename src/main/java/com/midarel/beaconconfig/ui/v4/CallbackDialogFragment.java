/*
 * Base dialog fragment that takes its confirm and cancel listeners from the hosting activity when
 * it is attached, so subclasses can report results to that activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Activity;
import android.app.DialogFragment;

public class CallbackDialogFragment extends DialogFragment {
    OnInputConfirmedListener listener;
    OnDialogCancelledListener cancelListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed. An activity lacking either interface fails attachment with a
        // ClassCastException.
        try {
            this.listener = (OnInputConfirmedListener) activity;
            this.cancelListener = (OnDialogCancelledListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must " +
                    "implement OnPositiveButtonClickListener");
        }
    }
}
