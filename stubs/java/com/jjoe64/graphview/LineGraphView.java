package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for GraphView 3.x's LineGraphView: joins each series' points with straight lines.
 */
public class LineGraphView extends GraphView {

    private final float thickness;

    public LineGraphView(Context context, String title) {
        super(context, title);
        thickness = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint,
                              GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
        float oldWidth = paint.getStrokeWidth();
        paint.setColor(seriesStyle.a);
        paint.setStrokeWidth(thickness);
        for (int i = 1; i < xs.length; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
        }
        paint.setStrokeWidth(oldWidth);
    }
}
