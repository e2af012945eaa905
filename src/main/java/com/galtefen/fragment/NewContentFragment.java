/*
 * Home grid of nine shortcuts, built from the parallel mTitle and resId arrays by GridViewAdapter.
 * onViewCreated calls initView, which installs a click listener that routes by position. Positions
 * 0 and 1 open LoginActivity when no user is logged in; otherwise they check in or run a one-key
 * refresh in the search fragment. The refresh path is handled differently depending on whether the
 * host is LJNMainActivity or LJNCopyMainActivity. Every other position opens WebViewActivity with
 * a URL from urlList and the matching title.
 */
package com.galtefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galtefen.activity.LJNMainActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.hy88.LJNCopyMainActivity;
import com.galtefen.hy88.R;
import com.galtefen.hy88.WebViewActivity;
import com.galtefen.hy88.adapter.GridViewAdapter;
import com.galtefen.model.User;
import com.galtefen.utils.LJNConstants;

import java.util.ArrayList;
import java.util.List;

public class NewContentFragment extends Fragment {
	/**
	 * Extra keys under which the click handler puts the page URL and the grid title into the
	 * WebViewActivity intent.
	 */
	public static final String WEB_VIEW_KEY = "ljn";
	public static final String TITLE_NAME = "title_name";
	private TextView turnText;

	private View view;

	private GridView grid;

	/**
	 * Index i here, resId[i] and the grid position all refer to the same tile, so the two arrays
	 * must stay the same length and order.
	 */
	private String[] mTitle = { "签到积分", "刷新信息", "发布信息", "供应信息", "求购信息",
			"企业名录", "VIP会员", "社区论坛", "帮助中心" };

	private int[] resId = { R.drawable.qiandao, R.drawable.shuaxin,
			R.drawable.fabu, R.drawable.gongyingxinxi, R.drawable.qiugouxinxi,
			R.drawable.qiyeminglu, R.drawable.huiyuan, R.drawable.shequ,
			R.drawable.bangzhu

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.new_home_content, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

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
	 * Reads the view field set in onCreateView, so it must run after that; onViewCreated
	 * guarantees this.
	 */
	private void initView() {
		// web pages for grid positions 2 and up
		List<String> urlList = new ArrayList<String>();
		urlList.add("http://m.b2bportal.example/fabu.html");
		urlList.add("http://www.b2bportal.example/gongying/");
		urlList.add("http://www.b2bportal.example/qiugou/");
		urlList.add("http://m.b2bportal.example/b2b/");
		urlList.add("http://www.b2bportal.example/huangyetong/");
		urlList.add("http://t.b2bportal.example/");
		urlList.add("http://www.b2bportal.example/help/");

		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(new GridViewAdapter(mTitle, resId, getActivity()));

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check-in tile needs a logged-in user; without one only the login screen is
				// started.
				if (position == 0) {
					Intent intent;
					if (!User.shareInstance().isLogined()) {
						intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
					} else {
						LJNConstants.doCheckIn(getActivity());
					}
				} else if (position == 1) {
					Intent intent;
					if (!User.shareInstance().isLogined()) {
						intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
					} else if (getActivity() instanceof LJNMainActivity) {
						LJNMainActivity main = (LJNMainActivity) getActivity();
						main.turn.setCurrentItem(1);
						((SearchIncludeFragment) main.fList.get(1)).oneKeyRefer(null);
					} else {
						// Any other host is cast to LJNCopyMainActivity. The new fragment replaces
						// R.id.content, and commitNow runs the transaction synchronously, so sif
						// is attached before oneKeyRefer is called on it.
						SearchIncludeFragment sif = new SearchIncludeFragment();
						LJNCopyMainActivity activity = (LJNCopyMainActivity) getActivity();
						activity.getSupportFragmentManager()
								.beginTransaction().replace(R.id.content, sif)
								.commitNow();
						sif.oneKeyRefer(null);
						// Resets the bottom icons so only searchIn is highlighted (#ff8030) and
						// home and myHy are greyed (#b3b3b3).
						activity.chooseIcon(R.drawable.home_no, activity.home,
								"#b3b3b3");
						activity.chooseIcon(R.drawable.info_new,
								activity.searchIn, "#ff8030");
						activity.chooseIcon(R.drawable.user_no, activity.myHy,
								"#b3b3b3");
					}
				}else{
					 Intent intent = new Intent(getActivity(),WebViewActivity.class);
					 // Positions 2 to 8 map to urlList indexes 0 to 6. For example, tapping
					 // position 4 (求购信息) opens urlList.get(2), the qiugou page, with title
					 // mTitle[4].
					 intent.putExtra(WEB_VIEW_KEY, urlList.get(position-2));
					 intent.putExtra(TITLE_NAME, mTitle[position]);
					 startActivity(intent);
				}
			}

		});

		turnText = (TextView) view.findViewById(R.id.image_desc);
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

}
