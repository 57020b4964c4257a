package com.midarel.beaconconfig.ui;

import android.view.View;

/**
 * finish web view activity
 * 
 */
class WebViewCloseClickListener implements View.OnClickListener {
	/**
	 * activity 
	 */
    final WebViewActivity activity;
    /**
     * constructor
     * @param activity activity
     */
    WebViewCloseClickListener(WebViewActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		// Closes the whole web view activity instead of going back a page.
		activity.finish();
	}
}
