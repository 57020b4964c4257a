package com.midarel.beaconconfig.ui.v4;

import android.os.Bundle;

/**
 * Implemented by the host activity to receive the tag and values of a confirmed dialog.
 */
public interface OnInputConfirmedListener {
    void onInputConfirmed(String tag, Bundle args);
}
