/*
 * Turns messages from background threads into redraws by invalidating the RingView carried in each
 * message, on the thread whose Looper the handler is bound to.
 */
package com.midarel.ui.oscillatoranimatedview;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final OscillatorAnimatedView owner;

    RefreshHandler(OscillatorAnimatedView view) {
        owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message whose obj is not a RingView throws ClassCastException here.
        RingView ring = (RingView) msg.obj;
        ring.invalidate();
    }
}
