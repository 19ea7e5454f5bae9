/*
 * Draws a grey ring and, over it, a blue arc that starts at the top and covers progress/max of a
 * full turn. setMax and setProgress store values and post a redraw, so they can be called from a
 * thread other than the UI thread. Those two setters and onDraw are synchronized on the view.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：灰色底环上按 progress/max 画蓝色弧（从顶部顺时针）。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ring is 2 dp thick.
		ringWidth = 2 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	public synchronized void setMax(int max) {
		// A max of zero or less is ignored, so the division in onDraw never has a zero divisor.
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public synchronized void setProgress(int progress) {
		// Negative progress becomes 0; onDraw caps values above max.
		this.progress = Math.max(0, progress);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The radius is pulled in by half the stroke so the ring stays inside the view: a 40 px
		// view with a 4 px ring gets a radius of 18.
		float r = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		canvas.drawCircle(cx, cy, r, paint);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(Color.rgb(0x2a, 0x8e, 0xe8));
		// -90 degrees is the top of the circle. For example, progress 25 of max 100 sweeps 90
		// degrees clockwise, to the right side.
		canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
	}
}
