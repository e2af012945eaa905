/*
 * Spinner that animates itself: each onDraw paints a faint rim and a quarter-circle arc whose
 * start angle is taken from the uptime clock, then asks for the next frame about 16 ms later while
 * the view is visible, so no caller has to drive it.
 */
package com.galtefen.hy88.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc turning round a light ring while the view is shown.
 */
public class ProgressWheel extends View {
	private static final long TURN_MS = 1000;
	private static final long FRAME_MS = 16;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.parseColor("#33ff8030"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(Color.parseColor("#ff8030"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to 48dp square when the parent does not impose a size.
		int def = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float stroke = size / 10f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - stroke;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, radius, rimPaint);
		// One turn per TURN_MS: at uptime 12250 the remainder is 250, so the arc starts a quarter
		// turn round. Taking the angle from the clock keeps the speed steady when frames are late.
		float start = 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS;
		canvas.drawArc(oval, start - 90, 90, false, barPaint);
		// Only a visible view schedules the next frame, so the loop stops once it is hidden.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
