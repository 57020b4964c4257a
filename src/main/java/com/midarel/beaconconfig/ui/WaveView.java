/*
 * Draws a round tank filled up to a percentage with a sine-wave surface, with a rim stroked on
 * top. setProgress stores a clamped value and invalidates the view. onDraw rebuilds both paths
 * from the current size on every frame. The gravity listener is registered on attach and removed
 * on detach, so it only runs while the view is on screen.
 */
package com.midarel.beaconconfig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery level drawn as water in a round tank: the water fills the circle up to the progress
 * (0 to 100) under a wavy surface. While attached, TiltRotationListener turns the view with the
 * gravity sensor so the surface stays level.
 */
public class WaveView extends View {
	private int progress;
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final Path wavePath = new Path();
	private final TiltRotationListener tiltListener = new TiltRotationListener(this);
	private SensorManager sensorManager;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		waterPaint.setColor(0x9942b8c3);
		rimPaint.setColor(0xff42b8c3);
		rimPaint.setStyle(Paint.Style.STROKE);
		// The rim is 2 dp wide in pixels, so on a density-3 screen it is 6 px.
		rimPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Values outside 0 to 100 are clamped.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sensorManager != null) {
			Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			// Devices with no gravity sensor get no listener, so the view simply stays unrotated.
			if (gravity != null) {
				sensorManager.registerListener(tiltListener, gravity, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(tiltListener);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is inset by the stroke width so the rim fits inside the view. A 200 by 300
		// view with a 6 px rim gets radius 100 - 6 = 94.
		float radius = Math.min(cx, cy) - rimPaint.getStrokeWidth();
		// The view is too small to hold the rim, so nothing is drawn.
		if (radius <= 0) {
			return;
		}
		// This is the y of the water line. Progress 0 puts it at the circle's bottom (cy +
		// radius), 50 at cy, and 100 at the top (cy - radius).
		float level = cy + radius - 2 * radius * progress / 100f;
		// The surface is flat when the tank is empty or full, so no wave shows there. Otherwise
		// the amplitude is radius / 12, about 7.8 px for radius 94.
		float amplitude = progress == 0 || progress == 100 ? 0 : radius / 12;

		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		wavePath.reset();
		// The path starts and ends at the bottom corners of the circle's bounding square, so after
		// close() it covers everything below the surface; the clip trims it to the circle.
		wavePath.moveTo(cx - radius, cy + radius);
		// Samples every 4 px across the diameter. (x - cx) / radius runs from -1 to 1, so the
		// surface shows two full sine periods.
		for (float x = cx - radius; x <= cx + radius; x += 4) {
			wavePath.lineTo(x, level + amplitude * (float) Math.sin((x - cx) / radius * 2 * Math.PI));
		}
		wavePath.lineTo(cx + radius, cy + radius);
		wavePath.close();

		// save/restore limits the circular clip to the water, so the rim drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		canvas.drawPath(wavePath, waterPaint);
		canvas.restore();
		canvas.drawCircle(cx, cy, radius, rimPaint);
	}
}
