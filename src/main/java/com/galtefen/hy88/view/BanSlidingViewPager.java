package com.galtefen.hy88.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores finger swipes; pages change only through setCurrentItem (the tabs).
 */
public class BanSlidingViewPager extends ViewPager {

	public BanSlidingViewPager(Context context) {
		super(context);
	}

	public BanSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
