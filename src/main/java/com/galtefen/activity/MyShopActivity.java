package com.galtefen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtefen.fragment.MyshopFragment;
import com.galtefen.hy88.R;

/**
 * 我的商铺：a title bar (click = back) above MyshopFragment, which does the work (cominfo.do, then the
 * shop page in a WebView, or the "no shop" panel). hy88.LJNMyShopActivity is the same screen.
 */
public class MyShopActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("〈  我的商铺");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.parseColor("#ff8030"));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(24, 24, 24, 24);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.content);
		root.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new MyshopFragment()).commit();
		}
	}
}
