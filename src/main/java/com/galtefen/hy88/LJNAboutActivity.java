/*
 * Shows an about screen with tappable rows. Three rows each put a web address in sUrl; after the
 * switch, onClick hands any set address to the system as a view intent and then clears it. The
 * version row makes its own call instead of opening a link. The base class must have found the
 * title and back views before the title change and initUI run.
 */
package com.galtefen.hy88;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LJNAboutActivity extends LJNBaseActivity{
	private TextView version;
	private RelativeLayout renovatelayout,phonelayout,weibolayout,shequlayout;
	private String sUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljnabout);
		initView();
		initEvent();
		changeTitleText("关于");
		initUI();
	}
	
	private void initUI() {
		version = (TextView) findViewById(R.id.version);
		version.setText(Gl.getVersion());
		renovatelayout = (RelativeLayout) findViewById(R.id.versionLayout);
		phonelayout = (RelativeLayout) findViewById(R.id.phoneLayout);
		weibolayout = (RelativeLayout) findViewById(R.id.weiboLayout);
		shequlayout = (RelativeLayout) findViewById(R.id.shequLayout);
		
		renovatelayout.setOnClickListener(this);
		phonelayout.setOnClickListener(this);
		weibolayout.setOnClickListener(this);
		shequlayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Overrides the base handler without calling super, so the back arrow is handled by its
		// own case here.
		switch(v.getId()){
		case R.id.versionLayout:

			Gl.versionlayout();
			
			break;
		case R.id.phoneLayout:
			
			sUrl = "http://m.sample-directory.example";
			
			break;
		case R.id.weiboLayout:
			
			sUrl = "http://weibo.com/sampledirectory";
			
			break;
		case R.id.shequLayout:
			
			sUrl = "http://t.sample-directory.example";
			
			break;
		
		case R.id.go_back:
			finish();
			break;
		}
		
		// Only the three link rows set sUrl. Resetting it to null afterwards stops a later tap on
		// the version row from reopening the last link.
		if(sUrl!=null){
			Intent intent = new Intent();
			intent.setData(Uri.parse(sUrl));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			sUrl = null;
		}
	}

}
