package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GraphView 3.x (com.jjoe64:graphview) as the app calls it, with the library's
 * shortened member names: a(GraphViewSeries) adds a series, a(max, min) fixes the y bounds,
 * b(start, size) sets the x viewport. Draws the grid, the labels and each series' values.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private String[] verticalLabels;
    private String[] horizontalLabels;
    private boolean manualYBounds;
    private double manualMaxY, manualMinY;
    private double viewportStart, viewportSize;
    private boolean scalable;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                double center = viewportStart + viewportSize / 2;
                viewportSize /= detector.getScaleFactor();
                // The zoomed viewport is not kept inside the data's x range here, unlike GraphView
                // 3.x, which clamps it.
                viewportStart = center - viewportSize / 2;
                invalidate();
                return true;
            }
        });
    }

    public void setVerticalLabels(String[] labels) {
        verticalLabels = labels;
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
        invalidate();
    }

    public void a(GraphViewSeries s) {
        s.graphs.add(this);
        series.add(s);
        invalidate();
    }

    public void a(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYBounds = true;
        invalidate();
    }

    public void b(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    public void setScalable(boolean scalable) {
        // Only pinch zoom follows from this. GraphView 3.x's setScalable also turns on one-finger
        // scrolling of the viewport, which this stub lacks.
        this.scalable = scalable;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    void scrollToEnd(double maxX) {
        // The viewport moves even when scrolling is off. GraphView 3.x's scrollToEnd throws
        // IllegalStateException for a graph that is not scrollable.
        if (viewportSize > 0) {
            viewportStart = maxX - viewportSize;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scalable && viewportSize > 0) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Draws one series; xs/ys are its points already in view coordinates.
     */
    protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint,
                                       GraphViewSeries.GraphViewSeriesStyle seriesStyle);

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = paint.getTextSize();
        float border = textHeight;
        float labelWidth = 0;
        if (verticalLabels != null) {
            for (String label : verticalLabels) {
                labelWidth = Math.max(labelWidth, paint.measureText(label));
            }
        }
        float left = labelWidth + border / 2;
        float top = title != null && title.length() > 0 ? textHeight * 2 : border;
        float right = getWidth() - border;
        float bottom = getHeight() - textHeight - border;
        if (right <= left || bottom <= top) {
            return;
        }

        if (top > border) {
            paint.setColor(style.verticalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, textHeight, paint);
        }
        // With no labels set, no grid lines or labels are drawn here, whereas GraphView 3.x
        // generates labels from the data range.
        if (verticalLabels != null && verticalLabels.length > 1) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < verticalLabels.length; i++) {
                float y = top + i * (bottom - top) / (verticalLabels.length - 1);
                paint.setColor(style.gridColor);
                canvas.drawLine(left, y, right, y, paint);
                paint.setColor(style.verticalLabelsColor);
                canvas.drawText(verticalLabels[i], labelWidth, y + textHeight / 3, paint);
            }
        }
        if (horizontalLabels != null && horizontalLabels.length > 1) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < horizontalLabels.length; i++) {
                float x = left + i * (right - left) / (horizontalLabels.length - 1);
                paint.setColor(style.gridColor);
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setColor(style.horizontalLabelsColor);
                canvas.drawText(horizontalLabels[i], x, bottom + textHeight + border / 4, paint);
            }
        }

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (viewportSize > 0) {
            minX = viewportStart;
            maxX = viewportStart + viewportSize;
        }
        if (manualYBounds) {
            minY = manualMinY;
            maxY = manualMaxY;
        }
        double diffX = maxX - minX;
        double diffY = maxY - minY;
        if (diffX <= 0 || diffY <= 0) {
            return;
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            float[] xs = new float[s.values.length];
            float[] ys = new float[s.values.length];
            for (int i = 0; i < s.values.length; i++) {
                xs[i] = (float) (left + (s.values[i].valueX - minX) / diffX * (right - left));
                ys[i] = (float) (bottom - (s.values[i].valueY - minY) / diffY * (bottom - top));
            }
            drawSeries(canvas, xs, ys, paint, s.a());
        }
        canvas.restore();
    }
}
