/*
 * Makes a ViewPager endless by wrapping the caller's adapter in LoopAdapter, which reports the
 * real count times REPEAT and maps each position back by modulo. The pager is parked in the middle
 * of that range and, whenever scrolling goes idle near either end, jumps silently to the same page
 * in the middle. An internal listener converts positions to real indexes before calling the outer
 * listener, with mSilent muting those jumps. Automatic turning is a main-looper Handler message
 * that moves one page and reposts itself every mInterval while mAutoScroll holds; touches pause
 * it.
 */
package com.galtefen.hy88.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that loops over its adapter's pages and can turn them automatically.
 * The adapter's pages are repeated; the page listener and setCurrentItem use the adapter's own
 * positions (0 .. count-1).
 */
public class LoopViewPager extends ViewPager {
	/** How many times the pages are repeated; the pager starts in the middle. */
	private static final int REPEAT = 200;
	private static final int MSG_SCROLL = 1;

	private PagerAdapter mRealAdapter;
	private LoopAdapter mLoopAdapter;
	private OnPageChangeListener mOuterListener;
	/**
	 * Last real page selected; setAdapter uses it to place the pager on a new adapter.
	 */
	private int mRealItem = 0;
	private long mInterval = 3000;
	private boolean mAutoScroll = false;
	/**
	 * Set around the pager's own repositioning so the outer listener sees no page change from it.
	 */
	private boolean mSilent = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The flag check ends the cycle if a message is still delivered after stopAutoScroll.
			if (msg.what == MSG_SCROLL && mAutoScroll) {
				scrollOnce();
				sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
			}
		}
	};

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A change in the real adapter is passed on so LoopAdapter's count is reread; its
			// POSITION_NONE answer makes every page be recreated.
			if (mLoopAdapter != null) {
				mLoopAdapter.notifyDataSetChanged();
			}
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Added through super so setOnPageChangeListener, which only stores the outer listener,
		// cannot replace it.
		super.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOuterListener != null && !mSilent) {
					mOuterListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (mSilent) {
					return;
				}
				mRealItem = toReal(position);
				if (mOuterListener != null) {
					mOuterListener.onPageSelected(mRealItem);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Recentering only when idle keeps the silent jump from cutting into a running
				// scroll.
				if (state == SCROLL_STATE_IDLE) {
					recenter();
				}
				if (mOuterListener != null) {
					mOuterListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	private int realCount() {
		return mRealAdapter != null ? mRealAdapter.getCount() : 0;
	}

	private int toReal(int position) {
		int count = realCount();
		// With 5 pages, position 503 is real page 3; with no pages the answer is 0.
		return count > 0 ? position % count : 0;
	}

	/** The position in the middle of the repeated pages showing real page realItem. */
	private int middleFor(int realItem) {
		int count = realCount();
		if (count <= 1) {
			return 0;
		}
		// With 5 pages and REPEAT 200, real page 2 maps to 5 * 100 + 2 = 502, leaving 100 copies
		// on each side; out-of-range items are clamped.
		return count * (REPEAT / 2) + Math.max(0, Math.min(realItem, count - 1));
	}

	/** Jumps back to the middle, without a page change, when near either end. */
	private void recenter() {
		int count = realCount();
		if (mLoopAdapter == null || count <= 1) {
			return;
		}
		int current = super.getCurrentItem();
		// Near an end means in the first or last copy: with 5 pages and 1000 positions, 0-4 and
		// 995-999 jump back, so 997 goes to 502.
		if (current < count || current >= mLoopAdapter.getCount() - count) {
			mSilent = true;
			super.setCurrentItem(middleFor(toReal(current)), false);
			mSilent = false;
		}
	}

	private void scrollOnce() {
		if (mLoopAdapter == null || realCount() <= 1) {
			return;
		}
		// On the last position it recenters first, so the next position exists.
		if (super.getCurrentItem() + 1 >= mLoopAdapter.getCount()) {
			recenter();
		}
		super.setCurrentItem(super.getCurrentItem() + 1, true);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mRealAdapter != null) {
			mRealAdapter.unregisterDataSetObserver(mObserver);
		}
		mRealAdapter = adapter;
		if (adapter == null) {
			mLoopAdapter = null;
			super.setAdapter(null);
			return;
		}
		adapter.registerDataSetObserver(mObserver);
		mLoopAdapter = new LoopAdapter();
		super.setAdapter(mLoopAdapter);
		// One page or none is not looped, so there is no middle to move to.
		if (realCount() > 1) {
			mSilent = true;
			super.setCurrentItem(middleFor(mRealItem), false);
			mSilent = false;
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	/** Shows the adapter's page item (0 .. count-1). */
	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = realCount();
		if (mLoopAdapter == null || count <= 1) {
			mRealItem = Math.max(0, item);
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		if (item >= count) {
			// a position among the repeated pages (ViewPager's own paging)
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		int current = super.getCurrentItem();
		// Stays within the current copy: from 503 (page 3), item 1 goes to 503 - 3 + 1 = 501.
		super.setCurrentItem(current - toReal(current) + item, smoothScroll);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll(int delayTimeInMills) {
		mAutoScroll = true;
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL, delayTimeInMills);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeMessages(MSG_SCROLL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// no automatic turn while a finger is on the banner
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Down cancels the pending turn; up or cancel reschedules it a full interval later,
			// only while auto-scroll is on.
			mHandler.removeMessages(MSG_SCROLL);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAutoScroll) {
			mHandler.removeMessages(MSG_SCROLL);
			mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Repeats the real adapter's pages REPEAT times when it has more than one. */
	private class LoopAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			int count = realCount();
			// A single page is not repeated; 5 pages give 1000 positions.
			return count > 1 ? count * REPEAT : count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mRealAdapter.instantiateItem(container, toReal(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mRealAdapter.destroyItem(container, toReal(position), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mRealAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The same position can show a different real page after a data change, so every page
			// is rebuilt.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mRealAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mRealAdapter.finishUpdate(container);
		}
	}
}
