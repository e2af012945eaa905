/*
 * Shows the about page inside HomePageActivity. onCreateView changes the host's title bar,
 * inflates the layout, fills the version text and registers this fragment as the click listener of
 * four rows. onClick either calls Gl.versionlayout for the version row or puts one of three
 * addresses into sUrl and opens it with an ACTION_VIEW intent. onResume marks the about entry in
 * the side menu and closes the inherited progress dialog.
 */
package com.galtefen.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;

/**
 *关于我们
 * */
public class AboutFragment extends BaseFragment  implements View.OnClickListener{
		private TextView version;
		private RelativeLayout renovatelayout;
		private RelativeLayout phonelayout;
		private RelativeLayout weibolayout;
		private RelativeLayout shequlayout;
		/**
		 * Holds an address only between the switch in onClick and the launch below it; it is set
		 * back to null after each launch.
		 */
		private String sUrl = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		// Only a HomePageActivity host gets its share and plus buttons hidden and its title
		// changed; other hosts still get the inflated layout.
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity)getActivity()).otherPageHidePlusBbn();
			((HomePageActivity) getActivity()).changTitleText("关于");
		}
		View view=inflater.inflate(R.layout.activity_about, null);
		version=(TextView) view.findViewById(R.id.version);
		version.setText(Gl.getVersion());
		
		renovatelayout=(RelativeLayout) view.findViewById(R.id.versionLayout);
		phonelayout=(RelativeLayout) view.findViewById(R.id.phoneLayout);
		weibolayout=(RelativeLayout) view.findViewById(R.id.weiboLayout);
		shequlayout=(RelativeLayout) view.findViewById(R.id.shequLayout);
		
		renovatelayout.setOnClickListener(this);
		phonelayout.setOnClickListener(this);
		weibolayout.setOnClickListener(this);
		shequlayout.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// The version row and unknown ids leave sUrl null, so the block below opens nothing for
		// them; each of the other three rows sets an address that is launched at once.
		switch (v.getId()) {
			case R.id.versionLayout:
				Gl.versionlayout();
				break;
			case R.id.phoneLayout:
				sUrl="http://www.portal.example";
				break;
			case R.id.weiboLayout:
				sUrl="http://weibo.com/examplecorp";
				break;
			case R.id.shequLayout:
				sUrl="http://t.corp.example";
				break;
			default:
				break;
		}
		// The address is handed to whatever app handles ACTION_VIEW for it, usually a browser.
		if (sUrl!=null) {
			Intent intent=new Intent();
			intent.setData(Uri.parse(sUrl));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			// Resetting here keeps a later version-row click from reopening the last address.
			sUrl=null;
		}
}
	 
	 
	@Override
	public void onResume() {
		super.onResume();
		((MenuFragment)((HomePageActivity)getActivity()).menuFragment).setselectTrue(((MenuFragment)((HomePageActivity)getActivity()).menuFragment).aboutourLayout);
		// progressDialog comes from BaseFragment; it is dismissed only when it is showing.
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
}
