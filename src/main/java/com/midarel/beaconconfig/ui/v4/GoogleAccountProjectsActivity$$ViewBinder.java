/*
 * Connects GoogleAccountProjectsActivity's views when ButterKnife.bind(activity) runs. The project
 * list is stored in projectList and its row taps go to ProjectItemClickListener. Taps on the back
 * image go to ProjectClickListener.
 */
package com.midarel.beaconconfig.ui.v4;

import android.view.View;
import android.widget.ListView;

import com.midarel.beaconconfig.R;

import butterknife.ButterKnife;

/**
 * Binder in ButterKnife 7's generated form; ButterKnife.bind(activity) finds it by name.
 */
public class GoogleAccountProjectsActivity$$ViewBinder<T extends GoogleAccountProjectsActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws if the id is missing from the inflated layout, so both views
        // must be in it.
        view = finder.findRequiredView(source, R.id.google_projects_lv, "field 'projectList' and method 'onItemClick'");
        target.projectList = finder.castView(view, R.id.google_projects_lv, "field 'projectList'");
        ((ListView) view).setOnItemClickListener(new ProjectItemClickListener(this, target));
        view = finder.findRequiredView(source, R.id.google_projects_iv_back, "method 'onClick'");
        view.setOnClickListener(new ProjectClickListener(this, target));
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the listeners stay attached to the views.
        target.projectList = null;
    }
}
