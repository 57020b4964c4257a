package com.midarel.ui.oscillatoranimatedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class WaveImageView extends ImageView {

    private float strokeWidth;

    private Paint paint;

    /**
     * Simple constructor to use WaveImageView in code
     *
     * @param context Context to create view.
     */
    public WaveImageView(Context context) {
        this(context, 0);
    }

    /**
     * Constructor that sets up a stroked circle paint
     *
     * @param context Context to create view.
     * @param strokeWidth Stroke width of the circle.
     */
    public WaveImageView(Context context, float strokeWidth) {
        // Both constructors create the paint here, which onDraw and the setters depend on.
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF6fd0ea"));
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the width minus the stroke width, so the centred stroke stays inside
        // the view. Width 100 and stroke 10 give radius 40, with the stroke spanning 35 to 45.
        int center = getWidth() / 2;
        float radius = center - strokeWidth;
        canvas.drawCircle(center, center, radius, paint);
    }

    /**
     * 设置画笔宽度
     */
    public void setPaintWidth(float strokeWidth) {
        // strokeWidth is not updated here, so onDraw still uses the constructor width for the
        // radius.
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(String color) {
        paint.setColor(Color.parseColor(color));
    }

}
