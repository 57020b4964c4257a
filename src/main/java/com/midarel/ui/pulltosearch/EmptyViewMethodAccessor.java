package com.midarel.ui.pulltosearch;

import android.view.View;

/**
 * An accessor which allows the setting of the Empty View.
 */
public interface EmptyViewMethodAccessor {
    
    /**
     * Calls upto AdapterView.setEmptyView().
     * 
     * @param emptyView - View to be set
     */
    void setEmptyViewInternal(View emptyView);
    
    /**
     * Should call PullToRefreshBase.setEmptyView() which will then
     * automatically call through to setEmptyViewInternal().
     * 
     * @param emptyView - View to be set
     */
    void setEmptyView(View emptyView);
    
}
