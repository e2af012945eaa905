/*
 * Toggle drawn by hand on a CompoundButton: the base class flips the checked state on click, and
 * onDraw paints a pill-shaped track with a circular knob at the right end when checked and at the
 * left end otherwise.
 */
package com.galtefen.hy88.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a click toggles it (CompoundButton); on is a green track with the knob on the
 * right, off a grey track with the knob on the left.
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = Color.parseColor("#4caf50");
	private static final int COLOR_OFF = Color.parseColor("#bdbdbd");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Clickable so taps reach CompoundButton's click handling, which toggles the state.
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 30 dp when the parent leaves the size free.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		// Repaints on every state change, whether from a click or from code.
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Half the height as corner radius makes the track ends semicircles; the knob is centred
		// one radius from an end and shrunk by a tenth of the height, so with h 30 its radius is
		// 12, leaving a 3-pixel margin.
		float radius = h / 2f;
		track.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		float inset = h / 10f;
		float knobRadius = radius - inset;
		float knobX = isChecked() ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, top + radius, knobRadius, paint);
	}
}
