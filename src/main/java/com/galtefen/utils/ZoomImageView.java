/*
 * Shows a picture fitted and centred, then lets two fingers zoom it between that fitted scale and
 * four times it, and one finger pan it. All of it goes through one Matrix. fitCenter rebuilds the
 * matrix whenever a bitmap is set or the view's size changes. The scale listener and ACTION_MOVE
 * post-multiply the matrix, and keepInside corrects its translation after each change, before
 * setImageMatrix applies it. minScale, set by fitCenter, is both the zoom floor and the test for
 * "zoomed in" that decides whether the parent may take drags.
 */
package com.galtefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、单指拖动的ImageView
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float minScale = 1f;
	private float lastX, lastY;
	private boolean dragging;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, ImageView would ignore setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				float factor = detector.getScaleFactor();
				// The zoom is clamped to [minScale, 4 × minScale]. With minScale 0.5, scale 1.8
				// and factor 1.2, the product 2.16 exceeds 2.0, so the factor becomes 2.0 / 1.8 ≈
				// 1.11.
				if (scale * factor < minScale) {
					factor = minScale / scale;
				} else if (scale * factor > minScale * MAX_SCALE) {
					factor = minScale * MAX_SCALE / scale;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片居中完整显示 */
	private void fitCenter() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// The scale is the smaller axis ratio, so the whole picture fits. A 480x800 view showing a
		// 960x640 bitmap gives min(0.5, 1.25) = 0.5, so the picture is drawn at 480x320 and offset
		// by (0, 240).
		minScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading MSCALE_X alone is enough because every postScale here uses the same factor on
		// both axes.
		return values[Matrix.MSCALE_X];
	}

	/** 图片比控件大时不留空白，比控件小时居中 */
	private void keepInside() {
		if (getDrawable() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// An image narrower than the view is centred; a wider one only has a gap at its left or
		// right edge closed. The height is handled the same way below.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress is current when ACTION_MOVE is
		// handled.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			// 放大时不让ViewPager抢走拖动
			if (currentScale() > minScale && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A second finger ends panning until the next ACTION_DOWN, so the rest of a pinch
			// never moves the image by one pointer's jumps.
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
				setImageMatrix(matrix);
			}
			// The last position is updated even when no pan happens, so the next move uses only
			// its own delta.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}
}
