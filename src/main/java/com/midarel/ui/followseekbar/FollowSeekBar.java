/*
 * The label text is held in seekBarText, and setSeekBarText forces a redraw. onDraw places the
 * label horizontally in proportion to progress along the padded track. Vertically, the label sits
 * in the extra top padding the constructor reserves.
 */
package com.midarel.ui.followseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that draws a text label above its thumb; the label follows the thumb as the
 * progress changes.
 */
public class FollowSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String seekBarText;

    public FollowSeekBar(Context context) {
        this(context, null);
    }

    public FollowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public FollowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12sp converted to pixels with the font scale, so the label follows the user's text-size
        // setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        // Room above the track for the label.
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        // Added on top of any existing top padding: a 16 px label over 4 px of padding gives 20.
        setPadding(getPaddingLeft(), getPaddingTop() + textHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setSeekBarText(String text) {
        seekBarText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text, or a max of zero or less, only the bar is drawn. The max check also keeps
        // the division below from dividing by zero.
        if (seekBarText == null || getMax() <= 0) {
            return;
        }
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // With left padding 20, width 220 and right padding 20, the track is 180 px. Progress 25
        // of 100 then puts x at 20 + 45 = 65.
        float x = getPaddingLeft() + track * (float) getProgress() / getMax();
        float half = textPaint.measureText(seekBarText) / 2;
        // Keeps the whole label inside the view: a 40 px wide label is never centred closer than
        // 20 px to either edge.
        x = Math.max(half, Math.min(getWidth() - half, x));
        // The baseline is raised by the descent so descenders end at the top of the padded area.
        canvas.drawText(seekBarText, x, getPaddingTop() - textPaint.descent(), textPaint);
    }
}
