/*
 * Binds HomeFragment's view fields from the inflated layout and clears them again. inject looks up
 * each id with findRequiredView, whose description string names the field when the view is
 * missing, and casts the result to the field's type. reset nulls the same fields, so the fragment
 * holds no views after teardown.
 */
package com.galtefen.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtefen.hy88.R;
import com.galtefen.hy88.view.banner.LoopViewPager;

public class HomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'grid'");
    target.grid = (GridView) view;
    view = finder.findRequiredView(source, R.id.image_desc, "field 'turnText'");
    target.turnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.frag_banner_viewpager, "field 'mViewPager'");
    target.mViewPager = (LoopViewPager) view;
    view = finder.findRequiredView(source, R.id.banner_dots_container, "field 'mVgBannerDotsContainer'");
    target.mVgBannerDotsContainer = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.frag_banner_scoller, "field 'mVgBannerScoller'");
    target.mVgBannerScoller = (ViewGroup) view;
  }

  public static void reset(HomeFragment target) {
    target.grid = null;
    target.turnText = null;
    target.mViewPager = null;
    target.mVgBannerDotsContainer = null;
    target.mVgBannerScoller = null;
  }
}
