// Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib.app), not the vendor's code:
// a support FragmentActivity whose window holds a SlidingMenu; setContentView fills its above view,
// setBehindContentView its behind (menu) view.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Makes a SlidingMenu the window content in onCreate, after which setContentView and
 * setBehindContentView replace its above or behind children, so call them only after onCreate.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		ViewGroup behind = slidingMenu.getBehindView();
		behind.removeAllViews();
		getLayoutInflater().inflate(layoutResID, behind, true);
	}

	@Override
	public void setContentView(int layoutResID) {
		ViewGroup above = slidingMenu.getAboveView();
		above.removeAllViews();
		getLayoutInflater().inflate(layoutResID, above, true);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup above = slidingMenu.getAboveView();
		above.removeAllViews();
		above.addView(view, params);
	}
}
