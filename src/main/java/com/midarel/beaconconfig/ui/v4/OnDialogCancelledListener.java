/*
 * Tells the host that a dialog was cancelled, identified by its tag.
 */
package com.midarel.beaconconfig.ui.v4;

/**
 * Implemented by the host activity. CallbackDialogFragment requires it when attaching.
 */
public interface OnDialogCancelledListener {
    void onDialogCancelled(String tag);
}
