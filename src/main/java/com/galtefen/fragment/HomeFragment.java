/*
 * Builds a MainActivity screen with a nine-cell shortcut grid and an auto-scrolling banner pager
 * that has a row of position dots. ButterKnife binds the views in onCreateView, and onViewCreated
 * then wires the grid clicks and the pager, so initView works on bound fields. Each onResume
 * requests banner data, turns it into Banner objects and passes them to checkBanners, which
 * rebuilds the dots and resets the pager adapter, or shows a single placeholder image when none
 * arrive. The page listener keeps currentItem and the highlighted dot in step, and onStop calls
 * ImageLoaderMgr.stop and stopAutoScroll to pair with the init and startAutoScroll calls in
 * onResume.
 */
package com.galtefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.WebViewActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.adapter.GridViewAdapter;
import com.galtefen.hy88.view.banner.BannerPagerAdapter;
import com.galtefen.hy88.view.banner.LoopViewPager;
import com.galtefen.model.Banner;
import com.galtefen.model.User;
import com.galtefen.utils.ImageLoaderMgr;
import com.galtefen.utils.log.HYLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    @InjectView(R.id.grid)
    GridView grid;
    @InjectView(R.id.image_desc)
    TextView turnText;


    /**
     * Root view from onCreateView; ButterKnife binds the fields from this same view.
     */
    private View view;

    /**
     * Set in onAttach. The cast means the fragment must be hosted by MainActivity; the refresh
     * cell and the banner dots use it.
     */
    private MainActivity mContext;


    /**
     * Banners parsed in onResume; the whole array is replaced on each successful response.
     */
    private Banner[] banners;

    /**
     * GridView每个item显示的文字
     */
    private String[] mTitle = new String[] {
            "签到积分", "刷新信息",
            "发布信息", "供应信息",
            "采购信息", "企业名录",
            "VIP会员", "社区论坛",
            "帮助中心", };
    /**
     * GridView每个item显示的图片
     */
    private int[] resId = new int[] {
            R.drawable.qiandao,
            R.drawable.shuaxin,
            R.drawable.fabu,
            R.drawable.gongyingxinxi,
            R.drawable.qiugouxinxi,
            R.drawable.qiyeminglu,
            R.drawable.huiyuan,
            R.drawable.shequ,
            R.drawable.bangzhu,
    };

    /**
     * Analytics event ids, one per grid cell in the same order as mTitle and resId, indexed by the
     * clicked position.
     */
    private String[] evtIds = new String[]{
            "sign", "refresh",
            "publish", "gongqiuxinxi",
            "home_need", "componay_lisl",
            "home_vip", "home_bbs",
            "help",
    };


    /**
     * Built in initView and handed to the banner adapter for its image loads.
     */
    private DisplayImageOptions displayImageOptions;

    @InjectView(R.id.frag_banner_viewpager)
    LoopViewPager mViewPager;
    @InjectView(R.id.banner_dots_container)
    ViewGroup mVgBannerDotsContainer;
    @InjectView(R.id.frag_banner_scoller)
    ViewGroup mVgBannerScoller;
    private BannerPagerAdapter mViewPagerAdapter;

    private boolean isBannerChecked = false;
    /**
     * One inflated dot view per banner, created in checkBanners; onPageSelected indexes it by page
     * position.
     */
    private List<View> dots;

    /**
     * Written by the page listener, reapplied with setCurrentItem in initView and onResume, and
     * used by checkBanners to pick the dot drawn white.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * One-element array that holds the placeholder image shown when no banners are available.
     */
    private int[] mDefaultImageResIds = new int[1];


    /**
     * Inflated without attaching, since the fragment manager adds the view. inject must run here,
     * before onViewCreated reads the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_home_content, container, false);
        ButterKnife.inject(this, view);
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs right after onCreateView returns, so the fields bound there are set when initView
     * touches grid and mViewPager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initEvent();

    }

    private void initEvent() {

    }

    private void initData() {

    }

    /**
     * urlList holds the pages for grid cells 2 to 8, in cell order, and the click listener
     * captures it.
     */
    private void initView() {


        List<String> urlList = new ArrayList<String>();

        urlList.add("http://m.portal.example/fabu.html");
        urlList.add("http://m.portal.example/zuixinxinxi");
        urlList.add("http://m.portal.example/caigou/");
        urlList.add("http://m.portal.example/b2b/");
        urlList.add("http://www.portal.example/huangyetong/");
        urlList.add("http://t.portal.example/");
        urlList.add("http://www.portal.example/help/");
        grid.setAdapter(new GridViewAdapter(mTitle, resId, getActivity()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), evtIds[position]);
                // Cells 0 and 1 need a login and open LoginActivity otherwise; every other cell
                // opens a web page.
                switch (position) {
                    case 0: {
                        if (!User.shareInstance().isLogined()) {
                            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Gl.doCheckIn(getActivity());
                        }
                        break;
                    }
                    case 1: {
                        if (!User.shareInstance().isLogined()) {
                            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));

                        } else {
                            SearchIncludeFragment searchIncludeFragment = new SearchIncludeFragment();
                            // commitNow runs the replacement synchronously, so the new fragment is
                            // already added when oneKeyRefer is called on it.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content, searchIncludeFragment)
                                    .commitNow();

                            searchIncludeFragment.oneKeyRefer(null, true);
                            // Highlights searchIn with #ff8030 and greys home and myHy with
                            // #b3b3b3, to match the fragment just shown.
                            MainActivity activity = mContext;
                            activity.chooseIcon(R.drawable.home_no, activity.home, "#b3b3b3");
                            activity.chooseIcon(R.drawable.info_new, activity.searchIn, "#ff8030");
                            activity.chooseIcon(R.drawable.user_no, activity.myHy, "#b3b3b3");
                        }
                        break;
                    }
                    default:
                        // Shifts by two because cells 0 and 1 have no page: position 4 opens
                        // urlList.get(2) titled mTitle[4], and position 8 opens the last of the
                        // seven entries.
                        WebViewActivity.startActivity(getActivity(), urlList.get(position - 2), mTitle[position]);
                        break;
                }
            }
        });


        // Subsampled decoding and RGB_565, at 2 bytes per pixel instead of 4, keep banner bitmaps
        // small; the loading drawable also stands in when a load fails.
        displayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.loading_img)
                .showImageOnFail(R.drawable.loading_img)
                .build();
        // Created before any banners arrive; checkBanners later fills it and sets it on the pager.
        mViewPagerAdapter = new BannerPagerAdapter(getActivity(), displayImageOptions);
        // 设置一个监听器，当ViewPager中的页面改变时调用
        mViewPager.setOnPageChangeListener(new BannerPageChangeListener());
        mViewPager.setInterval(3000);
        mViewPager.setCurrentItem(currentItem);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with ImageLoaderMgr.stop in onStop, so it runs again on every return to the
        // screen.
        ImageLoaderMgr.init(getActivity());
        // Fetched on every resume, so the banners refresh each time the screen comes back.
        Gl.sharedAsyncClient().get("http://api.portal.example/android/images/?sec=YOUR_API_SECRET", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HYLog.v("debugbanner", "get data ok");
                // Each opt call returns null for a missing key, and the checks are chained, so a
                // missing level at any depth ends in a null array.
                JSONObject info = response.optJSONObject("info");
                JSONObject banner = info == null ? null : info.optJSONObject("banner");
                JSONArray bannersArray = banner == null ? null : banner.optJSONArray("720");
                ArrayList<Banner> banners = new ArrayList<Banner>();
                // 数组中每两个元素组成一个banner; without the array no banner, so the placeholder shows
                for (int i = 0; bannersArray != null && i < bannersArray.length(); i++) {
                    Banner b = null;
                    try {
                        b = new Banner(bannersArray.getString(i),
                                bannersArray.getString(i + 1));
                        i++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    banners.add(b);
                }
                // The field keeps the parsed array, and checkBanners receives that same array.
                HomeFragment.this.banners = banners.toArray(new Banner[banners.size()]);
                checkBanners(HomeFragment.this.banners);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t,
                                  JSONObject errorResponse) {
                // Nothing else changes on failure, so the pager keeps what it showed before.
                super.onFailure(statusCode, headers, t, errorResponse);
            }
        });
        try {
            // Wrapped so that an error from the pager here does not escape onResume.
            mViewPager.startAutoScroll(3000);
            mViewPager.setCurrentItem(currentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-empty array rebuilds the dots and gives the adapter the banners; null or empty shows
     * the placeholder with a transparent scroller background.
     */
    private void checkBanners(Banner[] banners) {

        if (null != banners && banners.length > 0) {
            dots = new ArrayList<View>();
            // Clears the dots from earlier responses, since this runs after each resume's fetch.
            mVgBannerDotsContainer.removeAllViews();
            for (int i = 0; i < banners.length; i++) {
                View dot_iv = mContext.getLayoutInflater().inflate(R.layout.view_banner_dot, null);
                mVgBannerDotsContainer.addView(dot_iv);
                // Only the dot at currentItem is set white here; the rest keep the look from the
                // dot layout.
                if (i == currentItem)
                    dot_iv.findViewById(R.id.banner_dot).setBackgroundResource(R.drawable.ic_guide_dot_white);
                dots.add(dot_iv);
            }

            mViewPagerAdapter.setBanners(banners);
            // Setting the adapter again makes the pager rebuild its pages from the new banners.
            mViewPager.setAdapter(mViewPagerAdapter);
        } else {
            mVgBannerScoller.setBackgroundResource(R.color.transparent);
            // A single element, so the adapter gets exactly one placeholder page.
            mDefaultImageResIds[0] = R.drawable.loading_img;
            mViewPagerAdapter.setImageResIds(mDefaultImageResIds);
            mViewPager.setAdapter(mViewPagerAdapter);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        ImageLoaderMgr.stop();
        // Stops the scrolling that onResume started, while the screen is not visible.
        mViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    private void getSystemInfoCount() {

    }

    /**
     * Moves currentItem and the white dot to the selected page; oldPosition remembers which dot
     * was last drawn white.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // Guards the oldPosition lookup, which can point past the end of dots after
            // checkBanners rebuilds it for fewer banners.
            if (dots.size() > oldPosition) {
                dots.get(oldPosition).findViewById(R.id.banner_dot).setBackgroundResource(R.drawable.ic_guide_dot_dark);
                dots.get(position).findViewById(R.id.banner_dot).setBackgroundResource(R.drawable.ic_guide_dot_white);
            }
            // Stored after recoloring, so the next selection darkens this page's dot.
            oldPosition = position;
        }
    }

}
