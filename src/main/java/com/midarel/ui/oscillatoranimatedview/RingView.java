/*
 * Draws one anti-aliased stroked circle in a fixed light blue, centred in the view and sized from
 * its width, with the colour and stroke width changeable after creation.
 */
package com.midarel.ui.oscillatoranimatedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class RingView extends ImageView {

    private Paint paint = new Paint();

    /**
     * Fixed at the constructor's stroke width; setPaintWidth does not change it.
     */
    private float inset;

    public RingView(Context context,float strokeWidth) {
        super(context);

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF6fd0ea"));
        paint.setStyle(Paint.Style.STROKE);
        this.inset = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xCenter = getWidth() / 2;
        // Uses the width for both centres, so the circle only centres in a square view.
        int yCenter = xCenter;
        // For a 50-pixel view with inset 1, the centre is (25, 25) and the radius 24.
        canvas.drawCircle(xCenter,yCenter,xCenter - inset,paint);
    }

    public void setPaintColor(String color) {
        paint.setColor(Color.parseColor(color));
    }

    /**
     * Does not redraw by itself, so the caller has to invalidate the view.
     */
    public void setPaintWidth(float width) {
        paint.setStrokeWidth(width);
    }
}
