/*
 * Draws a percentage as a ring: a full track circle, then an arc clockwise from twelve o'clock
 * covering percent of 360 degrees, then the percent with two decimals. The setters store the value
 * and call postInvalidate, so they can be called off the UI thread. Type picks the default size,
 * the arc colour and whether a label line is drawn.
 */
package com.galtefen.hy88.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Ring showing a percentage (0-100). Type 0 is the overall rate (percent in the middle), type 1 a
 * per-engine rate (label set by setText above the percent).
 */
public class CircleProgressBar extends View {
	private static final int COLOR_TRACK = Color.parseColor("#e6e6e6");
	private static final int COLOR_TOTAL = Color.parseColor("#ff8030");
	private static final int COLOR_ENGINE = Color.parseColor("#3a9ee8");
	private static final int COLOR_TEXT = Color.parseColor("#333333");

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int type = 0;
	private String text = "";
	private volatile double percent = 0;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(COLOR_TEXT);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 0 = overall rate, 1 = one search engine's rate. */
	public void setType(int type) {
		this.type = type;
		postInvalidate();
	}

	/** Label drawn above the percent (type 1). */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	/** Percent 0-100. */
	public void setPercent(double percent) {
		// Clamped so the arc never exceeds one turn or runs backwards: 150 is stored as 100 and -5
		// as 0.
		this.percent = Math.max(0, Math.min(100, percent));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size when the parent leaves it free, 120dp for type 0 and 80dp otherwise; at
		// density 2 that is 240 or 160 pixels.
		int def = (int) ((type == 0 ? 120 : 80) * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The radius is pulled in by a whole stroke so the stroke stays inside the view: a side of
		// 240 gives stroke 20 and radius 100.
		float stroke = size / 12f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float radius = size / 2f - stroke;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(COLOR_TRACK);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		ringPaint.setColor(type == 0 ? COLOR_TOTAL : COLOR_ENGINE);
		// Sweep is in degrees from the top: 25 percent sweeps 90.
		canvas.drawArc(oval, -90, (float) (360 * percent / 100), false, ringPaint);

		String pct = String.format(Locale.US, "%.2f%%", percent);
		if (type == 0 || text.trim().length() == 0) {
			textPaint.setTextSize(radius / 2.5f);
			// Subtracting half of descent plus ascent from cy centres the text vertically.
			canvas.drawText(pct, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		} else {
			textPaint.setTextSize(radius / 3f);
			// The label ends just above cy and the percent starts just below it, so the two lines
			// stack around the centre.
			canvas.drawText(text.trim(), cx, cy - textPaint.descent(), textPaint);
			canvas.drawText(pct, cx, cy - textPaint.ascent(), textPaint);
		}
	}
}
