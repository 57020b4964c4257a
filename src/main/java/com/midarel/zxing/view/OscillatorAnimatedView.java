/*
 * Shows a centred image with six stroked circles behind it that scale up and fade out in staggered
 * pulses. The constructors read sizes from XML attributes, create the wave views and build one
 * AnimatorSet holding three repeating animators per wave. startCenterAnimation and
 * stopCenterAnimation run or end that set. Each wave also gets a background thread that shrinks
 * its stroke width and posts redraw messages to the handler.
 */
package com.midarel.zxing.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midarel.beaconconfig.R;
import com.midarel.ui.oscillatoranimatedview.WaveImageView;

import java.util.ArrayList;

public class OscillatorAnimatedView extends RelativeLayout {

    /**
     * Gap between wave starts: wave i begins after i * 1200 ms, so the six waves start at 0, 1200,
     * and so on up to 6000 ms.
     */
    private static final int DEFAULT_WAVE_DELAY_TIME = 1200;

    /**
     * 7200 ms is set on the AnimatorSet, so it replaces the duration of every child animator.
     */
    private static final int DEFAULT_DURATION_TIME = DEFAULT_WAVE_DELAY_TIME * 6;

    private static final int DEFAULT_WAVE_COUNT = 6;

    private ImageView mCenterImage;
    private ArrayList<WaveImageView> centerWave = new ArrayList<WaveImageView>();

    private AnimatorSet centerAnimatorSet = null;

    private RelativeLayout.LayoutParams centerParams;
    private RelativeLayout.LayoutParams waveParams;

    private ArrayList<Animator> animatorList;
    /**
     * Used both as each circle's stroke width and as the extra margin around the centre image.
     */
    private float waveWidth;

    public OscillatorAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(attrs);
    }

    public OscillatorAnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(attrs);
    }

    /**
     * The isStarted check keeps a second call from restarting a set that is already running.
     */
    public void startCenterAnimation() {
        if (!centerAnimatorSet.isStarted()) {
            centerAnimatorSet.start();
        }
    }

    public void stopCenterAnimation() {
        if (centerAnimatorSet.isStarted()) {
            centerAnimatorSet.end();
        }
    }

    private void initViews(AttributeSet attrs) {
        // Both constructors depend on XML attributes for the sizes, so a null AttributeSet is
        // rejected here.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        TypedArray styledAttrs =
                getContext().obtainStyledAttributes(attrs, R.styleable.OscillatorAnimationView, 0,
                        0);

        // Reads the attributes by index 0, 1 and 2 of the styleable, each defaulting to 0 when
        // absent.
        float centerImageWidth = styledAttrs.getDimension(0, 0);
        float centerImageHeight = styledAttrs.getDimension(1, 0);
        waveWidth = styledAttrs.getDimension(2, 0);

        styledAttrs.recycle();

        mCenterImage = new ImageView(getContext());

        // The centre image box is the wave size plus one waveWidth on each side. For example, a
        // 100-wide image with waveWidth 5 gives a width of 110.
        centerParams =
                new RelativeLayout.LayoutParams((int) (centerImageWidth + 2 * waveWidth),
                        (int) (centerImageHeight + 2 * waveWidth));
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        waveParams =
                new RelativeLayout.LayoutParams((int) centerImageWidth, (int) centerImageHeight);
        waveParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        centerAnimatorSet = new AnimatorSet();

        centerAnimatorSet.setDuration(DEFAULT_DURATION_TIME);
        centerAnimatorSet.setInterpolator(new DecelerateInterpolator());

        animatorList = new ArrayList<Animator>();

        // Waves are added before the centre image, so the image is drawn on top of them.
        for (int i = 0; i < DEFAULT_WAVE_COUNT; i++) {
            WaveImageView item = new WaveImageView(getContext(), waveWidth);
            addView(item, waveParams);
            centerWave.add(item);

            // Scaling from 1 to 6 while alpha goes from 1 to 0 makes each circle expand to six
            // times its size as it fades away.
            ObjectAnimator scaleXAnimator =
                    ObjectAnimator.ofFloat(item, "ScaleX", new float[] {1.0f, 6f});
            // Each wave keeps pulsing until the set is ended.
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(-1);
            scaleXAnimator.setStartDelay(i * DEFAULT_WAVE_DELAY_TIME);

            ObjectAnimator scaleYAnimator =
                    ObjectAnimator.ofFloat(item, "ScaleY", new float[] {1.0f, 6f});
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(-1);
            scaleYAnimator.setStartDelay(i * DEFAULT_WAVE_DELAY_TIME);

            ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(item, "Alpha", new float[] {1.0f, 0.0f});
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(-1);
            alphaAnimator.setStartDelay(i * DEFAULT_WAVE_DELAY_TIME);

            animatorList.add(scaleXAnimator);
            animatorList.add(scaleYAnimator);
            animatorList.add(alphaAnimator);

            // Each wave gets its own thread, which changes that wave's paint and then asks the
            // handler to redraw it.
            new Thread(new WidthUpdater(item)).start();
        }

        addView(mCenterImage, centerParams);

        centerAnimatorSet.playTogether(animatorList);
    }

    public void setMiddleImage(int resId) {
        mCenterImage.setImageResource(resId);
    }

    class WidthUpdater implements Runnable {
        WaveImageView waveImageView;
        /**
         * Starts from the waveWidth value the outer view holds when the updater is created.
         */
        float width = waveWidth;
        int step = 0;

        WidthUpdater(WaveImageView item) {
            this.waveImageView = item;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ten steps each remove a tenth of the current width. With a start of 10 the width
            // goes 9, 8.1, 7.29 and so on, ending near 3.49, which is about 0.35 of the start.
            while (step < 10) {
                width -= width / 10;
                waveImageView.setPaintWidth(width);
                Message msg = new Message();
                msg.obj = waveImageView;
                handler.sendMessage(msg);
                step++;
            }

        }
    }

    /**
     * Receives the wave view in msg.obj and calls invalidate, so onDraw picks up the new stroke
     * width.
     */
    private Handler handler = new Handler() {

        // 重写消息处理函数
        public void handleMessage(Message msg) {
            WaveImageView waveImageView = (WaveImageView) msg.obj;
            waveImageView.invalidate();
        }
    };

}
