// Stand-in for SlidingMenu (com.slidingmenu.lib.SlidingMenu), not the vendor's code: a small sliding menu.
// A FrameLayout holding the behind (menu) view, a shadow strip and the above (content) view; showing the menu moves the
// content aside by (width - behindOffset) with translationX, showing the content moves it back. No animation, no drag.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final View shadow;
	private final FrameLayout above;
	private int behindOffset;
	private int shadowWidth;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		shadow = new View(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		apply();
	}

	/** The view that holds the activity's content (setContentView). */
	public FrameLayout getAboveView() {
		return above;
	}

	/** The view that holds the menu (setBehindContentView). */
	public FrameLayout getBehindView() {
		return behind;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = offset;
		behind.setLayoutParams(lp);
		apply();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		LayoutParams lp = (LayoutParams) shadow.getLayoutParams();
		lp.width = width;
		shadow.setLayoutParams(lp);
		apply();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setFadeDegree(float degree) {
		// the menu shows at once (no sliding), so there is nothing to fade
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		apply();
	}

	public void showContent() {
		menuShowing = false;
		apply();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	/** While the menu shows, a touch on the content moved aside brings the content back (unless touch mode is NONE). */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && touchModeAbove != TOUCHMODE_NONE && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && touchModeAbove != TOUCHMODE_NONE && ev.getX() >= above.getTranslationX()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void apply() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		float x = menuShowing ? Math.max(0, width - behindOffset) : 0;
		above.setTranslationX(x);
		shadow.setTranslationX(x - shadowWidth);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		shadow.setVisibility(menuShowing && shadowWidth > 0 ? VISIBLE : INVISIBLE);
	}
}
