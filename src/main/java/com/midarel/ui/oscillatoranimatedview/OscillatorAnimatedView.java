/*
 * Shows a middle image centred over ten stacked rings that repeatedly grow from scale 0 to range
 * and fade from opaque to transparent, with start delays staggered by stepDuration so they pulse
 * outward one after another. configure builds the ring views, the middle image and one AnimatorSet
 * from the styled attributes plus the current speed and range. startOscillation and
 * stopOscillation run or end that set, while setRange and setSpeed rebuild everything and restart
 * the set if it was running. Each ring also gets a background WidthUpdater thread that thins its
 * stroke and posts messages to RefreshHandler, which redraws the ring on the handler's thread.
 */
package com.midarel.ui.oscillatoranimatedview;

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

import java.util.ArrayList;

public class OscillatorAnimatedView extends RelativeLayout {

    /**
     * Static, so every instance shares it; configure overwrites it with speed * 100 ms, or with
     * 1200 ms when speed is 0.
     */
    private static int stepDuration = 1200;
    /**
     * Computed once at class load as 1200 * 10 = 12000 ms, before configure can change
     * stepDuration.
     */
    private static final int totalDuration = stepDuration * 10;
    private static int cycleDuration = totalDuration;

    private ImageView middleImage;
    private ArrayList<RingView> rings = new ArrayList<RingView>();
    private RelativeLayout.LayoutParams middleParams;
    private RelativeLayout.LayoutParams ringParams;

    private float strokeWidth;
    private AnimatorSet animatorSet = null;
    private ArrayList<Animator> animators;
    private AttributeSet attributes;

    /**
     * Upper scale factor of each ring; at the default 0 the rings scale from 0 to 0 until setRange
     * gives a nonzero value.
     */
    private int range = 0;
    private int speed = 0;
    /**
     * Reference width for ring size: each ring is pixel * 50 / 1080 pixels square, so the default
     * 1080 gives 50 and 720 gives 33.
     */
    private int pixel;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread constructing the view.
     */
    private Handler handler = new RefreshHandler(this);

    public OscillatorAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributes = attrs;
        // Field initialisers have already run, so this first build uses speed 0 and range 0.
        configure(speed, range, this.attributes);
    }

    public OscillatorAnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attributes = attrs;
        configure(speed, range, this.attributes);
    }

    private void configure(int speed, int range, AttributeSet attrs) {

        if (attrs == null)
            throw new IllegalArgumentException("Attributes should be provided " + "to this view,");

        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                R.styleable.OscillatorAnimationView, 0, 0);

        // Middle image width and height come from the first two styleable entries, defaulting to
        // 0.
        float middleWidth = styledAttrs.getDimension(0, 0);
        float middleHeight = styledAttrs.getDimension(1, 0);

        // For example, speed 3 gives 300 ms steps and a 3000 ms cycle.
        if (speed == 0) {
            stepDuration = 1200;
            cycleDuration = totalDuration;
        } else {
            stepDuration = speed * 100;
            cycleDuration = stepDuration * 10;
        }

        strokeWidth = 1;

        styledAttrs.recycle();

        // A later setRange or setSpeed rebuilds the rings, keeping the middle image.
        removeAllViews();
        rings.clear();
        if (middleImage == null)
            middleImage = new ImageView(getContext());
        // The middle image is padded by one stroke on each side, so 100 x 100 becomes 102 x 102.
        middleParams = new RelativeLayout.LayoutParams(
                (int)(middleWidth + 2 * strokeWidth), (int)(middleHeight + 2 * strokeWidth));
        middleParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        if (pixel == 0)
            pixel = 1080;

        ringParams = new RelativeLayout.LayoutParams(pixel * 50 / 1080,pixel * 50 / 1080);
        ringParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        animatorSet = new AnimatorSet();
        // The set's duration is applied to every child animator, so each ring's single run lasts
        // cycleDuration.
        animatorSet.setDuration(cycleDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        animators = new ArrayList<>();
        // Ring index i waits i * stepDuration before starting; with the defaults, ring 3 starts at
        // 3600 ms, and the tenth starts just before the first finishes its first run.
        for (int index = 0; index < 10; index++) {
            RingView ringView = new RingView(getContext(), strokeWidth);
            addView(ringView, ringParams);

            rings.add(ringView);

            ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(ringView,
                    "ScaleX", 0.0f, range);
            scaleXAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimation.setRepeatMode(ObjectAnimator.INFINITE);
            scaleXAnimation.setStartDelay(stepDuration  * index);

            ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(ringView,
                    "ScaleY", 0.0f, range);
            scaleYAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimation.setRepeatMode(ObjectAnimator.INFINITE);
            scaleYAnimation.setStartDelay(stepDuration * index);

            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(ringView, "Alpha", 1.0f, 0.0f);
            alphaAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimation.setRepeatMode(ObjectAnimator.INFINITE);
            alphaAnimation.setStartDelay(stepDuration * index);

            animators.add(scaleXAnimation);
            animators.add(scaleYAnimation);
            animators.add(alphaAnimation);

            // Each configure starts a new thread for every ring it creates.
            new Thread(new WidthUpdater(ringView)).start();
        }

        // Added after the rings so it is drawn on top of them.
        addView(middleImage, middleParams);

        animatorSet.playTogether(animators);
    }

    public void startOscillation() {
        if (!animatorSet.isStarted())
            animatorSet.start();
    }

    public void stopOscillation() {
        if (animatorSet.isStarted())
            animatorSet.end();
    }

    public void setMiddleImage(int resId) {
        middleImage.setImageResource(resId);
    }

    public void setPixel(int pixel) {
        this.pixel = pixel;
    }

    public void setRange(int range) {
        this.range = range;

        // The running set is ended before configure replaces it, and the new set is then started.
        if (animatorSet.isStarted()){
            stopOscillation();
            configure(speed, range, this.attributes);
            startOscillation();
        }else{
            configure(speed, range, this.attributes);
        }

    }

    public void setSpeed(int speed) {
        this.speed = speed;

        if (animatorSet.isStarted()){
            stopOscillation();
            configure(speed, range, this.attributes);
            startOscillation();
        }else{
            configure(speed, range, this.attributes);
        }
    }

    // Thins the ring's stroke step by step and asks the UI thread to redraw it.
    class WidthUpdater implements Runnable {

        RingView ring;
        int step = 0;
        /**
         * Starts at the stroke width current when the updater is constructed, which is 1.
         */
        float paintWidth = strokeWidth;

        WidthUpdater(RingView ring) {
            this.ring = ring;
        }

        @Override
        public void run() {
            try {
                // Waits 100 ms before the first thinning step.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each of the ten steps removes a tenth of the width, so 1 becomes 0.9, then 0.81, and
            // ends near 0.349; the steps run back to back with no delay between them.
            while (step < 10) {
                paintWidth -= (paintWidth / 10.0f);

                ring.setPaintWidth(paintWidth);

                // The message carries the ring itself, and RefreshHandler casts obj back to
                // RingView.
                Message msg = new Message();
                msg.obj = ring;
                handler.sendMessage(msg);

                step++;
            }
        }
    }
}
