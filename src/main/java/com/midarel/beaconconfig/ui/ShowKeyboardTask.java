/*
 * A TimerTask that toggles the soft keyboard with HIDE_NOT_ALWAYS. It runs on the Timer's thread,
 * and MainActivity.scheduleShowKeyboard schedules it once the search popup is open.
 */
package com.midarel.beaconconfig.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {

    final MainActivity mainActivity;

    ShowKeyboardTask(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
