/*
 * Gives the tab ViewPager its pages, taken from the list it was given. The list's order is the
 * page order and its size is the page count.
 */
package com.galtefen.hy88.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the tab ViewPager: the given fragments in order.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for a position whose fragment is not already held
		// by the manager.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
