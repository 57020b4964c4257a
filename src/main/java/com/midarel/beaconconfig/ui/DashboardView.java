/*
 * Draws a gauge: a 140-degree gradient arc across the top of an oval, with a pointer rotated about
 * the oval's centre. setDegrees maps a value between min and max to a target angle between -70 and
 * 70. A thread started at construction polls once a second and moves degrees toward the target in
 * 50 steps of 20 ms. Each step posts message 1000 to RedrawHandler, which invalidates the view,
 * and detaching from the window stops the thread. Sizes are written for a 1080-pixel-wide design
 * and scaled to the screen width in init.
 */
package com.midarel.beaconconfig.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class DashboardView extends View {
	/**
	 * Sizes are in design pixels. init scales them, and because they are ints the result is
	 * truncated: on a 720-pixel screen dialWidth 40 becomes 26.
	 */
	private int dialWidth = 40;
	private int dialLeft = 20;// 左1
	private int dialRight = 320;// 右2
	private int dialTop = 40;
	private int dialBottom = 340;

	/**
	 * Current pointer rotation; -70 points at the left end of the arc. It is changed by the
	 * animation thread and read while drawing.
	 */
	private float degrees = -70;
	/**
	 * Input range for setDegrees values, not angles.
	 */
	private float maxDegress = 100;
	private float minDegress = 0;
	private int colorDialFirst = 0xFFE3170D;
	private int colorDialSecont = 0xFFFF7F50;
	private int colorPointer = 0xFFFFFFFF;
	private int pointerexcursion = 25;// 垂线偏移量
	private volatile boolean stopped = false;// 线程结束标志
	private RedrawHandler redrawHandler;
	private float designWidth = 1080;
	private int pointerStartX;
	private int centerY;
	private int tipX;
	private int tipY;
	/**
	 * Rotation the animation moves toward, set only by setDegrees.
	 */
	private float targetAngle;

	public DashboardView(Context context) {
		super(context);
		init(context);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity, because the screen width is read from its window
		// manager.
		Activity activity = (Activity) context;
		float scale;
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		// For example, a 720-pixel screen gives a scale of 720 / 1080 ≈ 0.667.
		scale = point.x / designWidth;
		dialWidth *= scale;
		dialLeft *= scale;
		dialRight *= scale;
		dialTop *= scale;
		dialBottom *= scale;
		pointerexcursion *= scale;
		redrawHandler = new RedrawHandler();
		// Starts the polling thread when the view is built; it runs until the view leaves its window.
		new Thread(new AnimationLoop()).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopped = true;
		super.onDetachedFromWindow();
	}

	public void setColorDial(int def, int newColor) {
		colorDialFirst = def;
		colorDialSecont = newColor;
	}

	/**
	 * 画圆弧
	 * 
	 * @param canvas
	 */
	public void drawDial(Canvas canvas) {
		RectF rf = new RectF();
		Path path = new Path();
		LinearGradient dialColor = new LinearGradient(0, 0, 100, 100,
				new int[] { colorDialFirst, colorDialSecont }, null, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(dialColor);
		paint.setStrokeWidth(dialWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		rf.set(dialLeft, dialTop, dialRight, dialBottom);
		// Android measures angles clockwise from 3 o'clock, so starting at 200 and sweeping 140
		// ends at 340, centred on the top (270). That is why the pointer rotates from -70 to 70.
		canvas.drawArc(rf, 200, 140, false, paint);
		// 计算指针位置
		pointerStartX = (dialLeft + dialRight) / 2 - pointerexcursion;
		centerY = ((dialTop + dialBottom) / 2);
		tipX = ((dialLeft + dialRight) / 2);
		tipY = (dialTop);
		// 画指针

		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorPointer);
		Path cp = new Path();
		cp.moveTo(pointerStartX, centerY);
		cp.lineTo(tipX, tipY);
		cp.lineTo(pointerStartX + 2 * pointerexcursion, centerY);
		rf.set(pointerStartX,
				(centerY - pointerexcursion),
				pointerStartX + 2 * pointerexcursion, centerY
						+ pointerexcursion);
		// Sweeping 180 degrees from 0 draws the lower half circle, joined by a line to the path's
		// current point.
		cp.arcTo(rf, 0, 180);
		path.close();

		// Rotating, drawing, then rotating back restores the canvas so later drawing is not
		// turned.
		canvas.rotate(degrees, (dialLeft + dialRight) / 2, (dialTop + dialBottom) / 2);
		canvas.drawPath(cp, paint);
		canvas.rotate(-degrees, (dialLeft + dialRight) / 2, (dialTop + dialBottom) / 2);
	}

	public int getColorDialFirst() {
		return colorDialFirst;
	}

	public int getColorDialSecont() {
		return colorDialSecont;
	}

	public int getColorPointer() {
		return colorPointer;
	}

	public float getDegrees() {
		return degrees;
	}

	public int getDialBottom() {
		return dialBottom;
	}

	public int getDialLeft() {
		return dialLeft;
	}

	public int getDialRight() {
		return dialRight;
	}

	public int getDialTop() {
		return dialTop;
	}

	public int getDialWidth() {
		return dialWidth;
	}

	public float getMaxDegress() {
		return maxDegress;
	}

	public float getMinDegress() {
		return minDegress;
	}

	public int getPointerexcursion() {
		return pointerexcursion;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDial(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heighMeasureSpec) {
		// Ignores the measure specs. With the unscaled defaults the size would be 300 + 40 = 340
		// wide and 150 + 40 + 25 = 215 high: half the oval plus the stroke plus the pointer's
		// base.
		setMeasuredDimension(dialRight - dialLeft + dialWidth, (dialBottom - dialTop)
				/ 2 + dialWidth + pointerexcursion);
	}

	public void setColorDialFirst(int colorDialFirst) {
		this.colorDialFirst = colorDialFirst;
	}

	public void setColorDialSecont(int colorDialSecont) {
		this.colorDialSecont = colorDialSecont;
	}

	public void setColorPointer(int colorPointer) {
		this.colorPointer = colorPointer;
	}

	public void setDegrees(float degrees) {
		if (degrees > maxDegress) {
			degrees = maxDegress;
		} else if (degrees < minDegress) {
			degrees = minDegress;
		}
		// Clamps to the range, then maps linearly: with min 0 and max 100, a value of 50 gives 0
		// (pointing up) and 100 gives 70. Only the target changes; the animation thread moves the
		// pointer.
		targetAngle = 140 * (degrees - minDegress) / (maxDegress - minDegress) - 70;
	}

	/**
	 * These setters store raw pixels, without the init scaling, and take effect at the next draw.
	 */
	public void setDialBottom(int dialBottom) {
		this.dialBottom = dialBottom;
	}

	public void setDialLeft(int dialLeft) {
		this.dialLeft = dialLeft;
	}

	public void setDialRight(int dialRight) {
		this.dialRight = dialRight;
	}

	public void setDialTop(int dialTop) {
		this.dialTop = dialTop;
	}

	public void setDialWidth(int dialWidth) {
		this.dialWidth = dialWidth;
	}

	public void setMaxDegress(float maxDegress) {
		this.maxDegress = maxDegress;
	}

	public void setMinDegress(float minDegress) {
		this.minDegress = minDegress;
	}

	public void setPointerexcursion(int pointerexcursion) {
		this.pointerexcursion = pointerexcursion;
	}

	class AnimationLoop implements Runnable {
		@Override
		public void run() {
			// 每秒检查一次，未到目标角度时分50步转动指针
			while (!stopped) {
				// Each move is 50 steps of 20 ms, run on this thread, so the next poll waits for it
				// to end. Exact float comparison means rounding residue triggers another small pass.
				if (degrees != targetAngle) {
					// For example, moving from -70 to 0 gives a step of 1.4, so the pointer
					// arrives after 50 ticks, about one second.
					final float step = (targetAngle - degrees) / 50;
					new Runnable() {
						@Override
						public void run() {
							for (int n = 0; n < 50; n++) {
								if (stopped) {
									break;
								}
								degrees += step;
								// Only message code 1000 is handled by RedrawHandler.
								redrawHandler.sendEmptyMessage(1000);
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}

						}
					}.run();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Performs the same 50-step move by a fixed step on whichever thread calls run, stopping early
	 * once the view is detached.
	 */
	class DegreeAnimator implements Runnable {
		float step;

		public DegreeAnimator(float step) {
			this.step = step;
		}

		@Override
		public void run() {
			for (int n = 0; n < 50; n++) {
				if (stopped) {
					break;
				}
				degrees += step;
				redrawHandler.sendEmptyMessage(1000);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Built in init on the thread that constructs the view, so invalidate runs on that thread
	 * rather than on the animation thread.
	 */
	class RedrawHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					invalidate();
					break;
			}
			super.handleMessage(msg);
		}

	}
}
