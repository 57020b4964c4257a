/*
 * Forwards list item clicks, with parent, view, position and id unchanged, to
 * GoogleAccountProjectsActivity.onItemClick. Unlike ProjectClickListener it has no debouncing, so
 * every item click reaches the activity.
 */
package com.midarel.beaconconfig.ui.v4;

import android.view.View;
import android.widget.AdapterView;

class ProjectItemClickListener implements AdapterView.OnItemClickListener {

    final GoogleAccountProjectsActivity$$ViewBinder binder;
    final GoogleAccountProjectsActivity activity;

    ProjectItemClickListener(GoogleAccountProjectsActivity$$ViewBinder binder, GoogleAccountProjectsActivity activity) {
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemClick(parent, view, position, id);
    }
}
