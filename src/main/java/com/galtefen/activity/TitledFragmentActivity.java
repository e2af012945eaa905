package com.galtefen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtefen.hy88.R;

/**
 * A title bar (click = back) above one fragment, which does the work: base of MyShopActivity and
 * SysmsgActivity.
 */
public abstract class TitledFragmentActivity extends FragmentActivity {

	private final String titleText;

	protected TitledFragmentActivity(String titleText) {
		this.titleText = titleText;
	}

	/** The fragment shown under the title bar. */
	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(titleText);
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
					.replace(R.id.content, newFragment()).commit();
		}
	}
}
