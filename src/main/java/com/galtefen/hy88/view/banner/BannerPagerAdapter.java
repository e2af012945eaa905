/*
 * Pager adapter fed either a Banner array or an array of drawable ids; each setter clears the
 * other, so only one source is used at a time. instantiateItem builds a fresh full-size ImageView
 * per page and adds it to the container, destroyItem removes it, and isViewFromObject matches by
 * identity because the view itself is returned as the page key.
 */
package com.galtefen.hy88.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtefen.activity.WebViewActivity;
import com.galtefen.model.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner pages: one image per banner (loaded with Universal Image Loader; a click opens the
 * banner's link) or, without banners, one page per drawable id.
 */
public class BannerPagerAdapter extends PagerAdapter {
	private final Context mContext;
	private final DisplayImageOptions mOptions;
	private Banner[] mBanners;
	private int[] mImageResIds;

	public BannerPagerAdapter(Context context, DisplayImageOptions options) {
		mContext = context;
		mOptions = options;
	}

	public void setBanners(Banner[] banners) {
		mBanners = banners;
		mImageResIds = null;
		// Makes the pager, and any registered observer such as LoopViewPager's, read getCount
		// again and rebuild pages.
		notifyDataSetChanged();
	}

	public void setImageResIds(int[] imageResIds) {
		mImageResIds = imageResIds;
		mBanners = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mBanners != null) {
			return mBanners.length;
		}
		// No data of either kind gives zero pages.
		return mImageResIds != null ? mImageResIds.length : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (mBanners != null) {
			final Banner banner = mBanners[position];
			// A null entry leaves a blank page rather than failing.
			if (banner != null) {
				ImageLoader.getInstance().displayImage(banner.imageUrl, imageView, mOptions);
				// Only banners with a non-empty link get a click handler; the final local lets the
				// listener reach this page's banner.
				if (!TextUtils.isEmpty(banner.linkUrl)) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WebViewActivity.startActivity(mContext, banner.linkUrl, "");
						}
					});
				}
			}
		} else if (mImageResIds != null) {
			imageView.setImageResource(mImageResIds[position]);
		}
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
