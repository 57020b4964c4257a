package com.midarel.beaconconfig.ui;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

    final MainActivity mainActivity;

    ListScrollListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * lastFirstVisibleItem holds the first visible position from the previous scroll-state
     * change. Moving down, e.g. from 3 to 5, sets scrollingDown. Moving up clears it, and no
     * change leaves it as is.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == mainActivity.mainListView.getId()) {
            final int currentFirstVisibleItem = mainActivity.mainListView.getFirstVisiblePosition();
            if (currentFirstVisibleItem > mainActivity.lastFirstVisibleItem) {
                mainActivity.scrollingDown = true;
            } else if (currentFirstVisibleItem < mainActivity.lastFirstVisibleItem) {
                mainActivity.scrollingDown = false;
            }
            mainActivity.lastFirstVisibleItem = currentFirstVisibleItem;
        }
    }
}
