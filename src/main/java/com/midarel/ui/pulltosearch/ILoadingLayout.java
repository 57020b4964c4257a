package com.midarel.ui.pulltosearch;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface for a Loading Layout. This allows us to simply plug a
 * different style of Loading Layout in LoadingLayout.
 */
public interface ILoadingLayout {

    /**
     * Each label setter takes a CharSequence, so styled text can be passed as well as plain
     * strings.
     */
    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

}
