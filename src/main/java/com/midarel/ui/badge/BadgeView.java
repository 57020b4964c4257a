/*
 * Builds the whole badge in its constructor. It styles itself as white bold 12sp text on a rounded
 * background, then swaps the target for a container that holds the target and the badge.
 * setBadgePosition maps one of the five POSITION constants to a FrameLayout gravity plus margins,
 * and show only changes visibility.
 */
package com.midarel.ui.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red label pinned to a corner of a target view. The target is moved into a FrameLayout
 * that takes its place in the parent (which must be a ViewGroup), and the badge sits on top of
 * it. The badge stays hidden until show() is called.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * One gap in pixels used on all four sides of the badge: at density 2.0 it is 10 px.
     */
    private final int margin;

    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates: at density 1.5, 7.5 becomes 7 px.
        margin = (int) (5 * density);
        int padding = (int) (5 * density);
        // Padding is horizontal only; the height comes from the text alone.
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CCFF0000"));
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the container.
        setVisibility(View.GONE);

        // The target must already be attached to a ViewGroup. A detached target has a null parent
        // and fails on the next line.
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and layout params are taken before removal so the container takes exactly the
        // target's slot and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        // The target fills the container, so it keeps the size its old params gave it.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so it is drawn above the target.
        container.addView(this);
        // Every badge starts in the top-right corner until setBadgePosition is called again.
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            // POSITION_TOP_RIGHT and any unknown value both end up here.
            default:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(margin, margin, margin, margin);
        // New params are built on every call, so a later call replaces the gravity instead of
        // adding to it.
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
