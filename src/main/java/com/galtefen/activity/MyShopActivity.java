package com.galtefen.activity;

import android.support.v4.app.Fragment;

import com.galtefen.fragment.MyshopFragment;

/**
 * 我的商铺：a title bar (click = back) above MyshopFragment, which does the work (cominfo.do, then the
 * shop page in a WebView, or the "no shop" panel). hy88.LJNMyShopActivity is the same screen.
 */
public class MyShopActivity extends TitledFragmentActivity {

	public MyShopActivity() {
		super("〈  我的商铺");
	}

	@Override
	protected Fragment newFragment() {
		return new MyshopFragment();
	}
}
