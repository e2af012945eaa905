package com.galtefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 启动页：显示应用名片刻后打开MainActivity。
 * The three flags mean "update check already done in this process"; each main screen of the app
 * reads its own one (MainActivity OnAppStart, LJNMainActivity/LJNCopyMainActivity ljnUpdateChecked,
 * HomePageActivity updateChecked).
 */
public class SplashActivity extends Activity {
	public static int OnAppStart = 0;
	public static int ljnUpdateChecked = 0;
	public static int updateChecked = 0;

	private static final long SHOW_TIME = 1500;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		name.setTextSize(28);
		name.setTextColor(Color.WHITE);
		name.setBackgroundColor(Color.parseColor("#ff8030"));
		name.setGravity(Gravity.CENTER);
		setContentView(name);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
