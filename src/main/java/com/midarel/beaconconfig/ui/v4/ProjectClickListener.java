/*
 * Forwards each view click to GoogleAccountProjectsActivity.onClick; the DebouncingOnClickListener
 * base class decides when doClick runs, dropping rapid repeat clicks, and the binder is held
 * beside the activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectClickListener extends DebouncingOnClickListener {

    final GoogleAccountProjectsActivity$$ViewBinder binder;
    final GoogleAccountProjectsActivity activity;

    ProjectClickListener(GoogleAccountProjectsActivity$$ViewBinder binder, GoogleAccountProjectsActivity activity) {

        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onClick(v);
    }
}
