/*
 * Finishes opening the search popup once the main layout's slide animation ends. It clears the
 * layout's animation, hides the title bar and shifts it up by its own height. It then opens the
 * popup at the top, below the status-bar offset, and schedules the keyboard.
 */
package com.midarel.beaconconfig.ui;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ShowPopupAnimationListener implements Animation.AnimationListener {

    final MainActivity mainActivity;

    ShowPopupAnimationListener(MainActivity activity) {
        mainActivity = activity;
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
        mainActivity.titleBarLayout.setVisibility(View.GONE);
        // A negative top padding equal to titleBarHeight moves the title bar's content up by its
        // full height.
        mainActivity.titleBarLayout.setPadding(0, -mainActivity.titleBarHeight, 0, 0);
        mainActivity.searchPopup.showAtLocation(mainActivity.mainLayout, Gravity.TOP, 0,
                mainActivity.statusBarOffset);
        // The keyboard is toggled only after the popup is showing.
        mainActivity.scheduleShowKeyboard();
    }
}
