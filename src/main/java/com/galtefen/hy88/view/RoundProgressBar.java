/*
 * Ring showing progress out of max, with the whole-number percent in the centre. The setters are
 * synchronized and clamp their input, and onDraw copies both values under the same lock, so a draw
 * never pairs a progress from one update with a max from another.
 */
package com.galtefen.hy88.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring with the percent in the middle. setMax/setProgress may be called from any
 * thread.
 */
public class RoundProgressBar extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.parseColor("#ff8030"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// A negative max becomes 0, and progress is pulled down so that 0 <= progress <= max keeps
		// holding.
		this.max = Math.max(0, max);
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Clamped into 0..max: with max 50, setProgress(80) stores 50.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int curMax, curProgress;
		synchronized (this) {
			curMax = max;
			curProgress = progress;
		}
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float stroke = size / 12f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - stroke;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(Color.parseColor("#e6e6e6"));
		canvas.drawCircle(cx, cy, radius, ringPaint);
		// Long arithmetic keeps 100 times progress from overflowing int, and integer division
		// truncates, so 2 of 3 shows 66%. A max of 0 shows 0% rather than dividing by zero.
		int percent = curMax > 0 ? (int) (100L * curProgress / curMax) : 0;
		ringPaint.setColor(Color.parseColor("#ff8030"));
		canvas.drawArc(oval, -90, 360f * percent / 100, false, ringPaint);
		textPaint.setTextSize(radius / 2f);
		// The baseline offset centres the text vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
