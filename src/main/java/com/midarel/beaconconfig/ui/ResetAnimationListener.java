/*
 * Once the main layout's animation ends, sets a zero-distance TranslateAnimation on the layout;
 * the listener's other callbacks do nothing.
 */
package com.midarel.beaconconfig.ui;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ResetAnimationListener implements Animation.AnimationListener {

    final MainActivity mainActivity;

    ResetAnimationListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mainActivity.mainLayout.setAnimation(new TranslateAnimation(0, 0, 0, 0));
    }
}
