/*
 * Shows a message's mobile page in a WebView and prepares a menu of six search-engine inclusion
 * rows for it. The MessageModel comes from the "extraId" intent extra, and onCreate turns each
 * collected_* count into an icon and a label. initmenu packs those pairs into a list in a fixed
 * order, and actionAlertDialog shows it so that a tapped row opens LJNMessageInclude with the
 * model and the row index. Inside the WebView, non-http(s) links go to the system, and the back
 * key first walks the page history.
 */
package com.galtefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galtefen.hy88.LJNMessageInclude;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.model.MessageModel;
import com.galtefen.model.myAdapter;
import com.galtefen.utils.HYConnectivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetailActivity extends BaseActivity {

	/**
	 * Read from the "extraId" extra in onCreate; the caller must supply it, because the
	 * collected_* reads right after use it without a null check.
	 */
	private MessageModel model;
	private WebView webView_public;
	private String BaiduString,SougouString, HaosouString,ShenmaString,SougouMbString,BaiduMbString;

	/**
	 * Drawable ids picked in onCreate from the model's counts and later placed under "icon" by
	 * initmenu.
	 */
	private int stBaiduView, HaosouView, ShenmaView, stBaiduMbView;

	private ArrayList<HashMap<String, Object>> mylist;

	private ProgressWheel proWheel;
	private int stSougouView;
	private int stSougouMbView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		initView();
		initEvent();
		changeTitleText("信息详情");

		// Going offline only shows a toast; the page load below is still attempted.
		if(!HYConnectivity.hasNetwork())
		{
			Toast.makeText(MessageDetailActivity.this,getString(R.string.network_error),Toast.LENGTH_LONG).show();
		}

		model = (MessageModel)this.getIntent().getSerializableExtra("extraId");

		// Each count follows the same rule: above 0 picks the colored icon and the "included (go
		// look)" label, and 0 or less picks the grey icon and the "not included" label. For
		// example, collected_Baidu = 3 gives hbai, and collected_Baidu = 0 gives nbai.
		if (model.collected_Baidu>0) {
			stBaiduView = R.drawable.hbai;
			BaiduString = "百度PC已收录（去看看）";
		} else {
			stBaiduView = R.drawable.nbai;
			BaiduString = "百度PC未收录";
		}
		if (model.collected_BaiduMb>0) {
			stBaiduMbView = R.drawable.mbbaidu;
			BaiduMbString = "百度手机已收录（去看看）";
		}else {
			stBaiduMbView = R.drawable.n_mbbaidu;
			BaiduMbString = "百度手机未收录";
		}
		if (model.collected_Sougou>0) {
			stSougouView = R.drawable.hsougou;
			SougouString = "搜狗PC已收录（去看看）";
		} else {
			stSougouView = R.drawable.nsougou;
			SougouString = "搜狗PC未收录";
		}
		if (model.collected_SougouMb>0) {
			stSougouMbView = R.drawable.mbsougou;
			SougouMbString = "搜狗手机已收录（去看看）";
		}else {
			stSougouMbView = R.drawable.n_mbsougou;
			SougouMbString = "搜狗手机未收录";
		}
		if (model.collected_Haosou>0) {
			HaosouView = R.drawable.hsousou;
			HaosouString = "好搜PC已收录（去看看）";
		} else {
			HaosouView = R.drawable.nsousou;
			HaosouString = "好搜PC未收录";
		}
		if (model.collected_Shenma>0) {
			ShenmaView = R.drawable.mbshenma;
			ShenmaString = "神马手机已收录（去看看）";
		} else {
			ShenmaView = R.drawable.n_mbshenma;
			ShenmaString = "神马手机未收录";
		}

		proWheel=(ProgressWheel)findViewById(R.id.progress);
		webView_public=(WebView)findViewById(R.id.webView_public);

		webView_public.loadUrl(model.mbUrl);

		webView_public.setWebViewClient(new WebViewClient() {

			// Hides the spinner when any page finishes loading; the null check covers callbacks
			// that arrive after onDestroy has cleared proWheel.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(proWheel!=null){
					proWheel.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if(!url.startsWith("http:") && !url.startsWith("https:") ) {
						// Non-web schemes are handed to the OS
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// With the component and selector cleared, the intent resolves only by
						// action, category and data, not by any explicit target.
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				// http and https links load in this same WebView, and returning true stops the
				// default handling.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings wSet = webView_public.getSettings();
		// 设置WebView属性，能够执行JavaScript脚本
		wSet.setJavaScriptEnabled(true);
		// Uses a cached copy whenever one exists, even an expired one, and goes to the network
		// only when nothing is cached.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds six maps in fixed order (Baidu PC, Baidu mobile, Sougou PC, Sougou mobile, Haosou,
	 * Shenma), each keyed "icon" and "ItemText"; a row's position is the index that
	 * actionAlertDialog passes on.
	 */
	public ArrayList<HashMap<String,Object>> initmenu(){
		ArrayList<HashMap<String,Object>> mylist=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> baidumap=new HashMap<String, Object>();
		baidumap.put("icon", stBaiduView);
		baidumap.put("ItemText", BaiduString);
		mylist.add(baidumap);
		HashMap<String,Object> mbBaidumap=new HashMap<String, Object>();
		mbBaidumap.put("icon", stBaiduMbView);
		mbBaidumap.put("ItemText", BaiduMbString);
		mylist.add(mbBaidumap);
		HashMap<String,Object> sougoumap=new HashMap<String, Object>();
		sougoumap.put("icon", stSougouView);
		sougoumap.put("ItemText", SougouString);
		mylist.add(sougoumap);
		HashMap<String,Object> sougouMbmap=new HashMap<String, Object>();
		sougouMbmap.put("icon", stSougouMbView);
		sougouMbmap.put("ItemText", SougouMbString);
		mylist.add(sougouMbmap);
		HashMap<String,Object> haosoumap=new HashMap<String, Object>();
		haosoumap.put("icon", HaosouView);
		haosoumap.put("ItemText", HaosouString);
		mylist.add(haosoumap);
		HashMap<String,Object> shenmamap=new HashMap<String, Object>();
		shenmamap.put("icon", ShenmaView);
		shenmamap.put("ItemText", ShenmaString);
		mylist.add(shenmamap);
		return mylist;
	}

	protected void actionAlertDialog(){
		// Rebuilt on each call, so the rows reflect the fields' current values.
		mylist= initmenu();
		myAdapter adapter=new myAdapter(this,mylist);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("点击了条目"+which);
				try {
					if(!HYConnectivity.hasNetwork())
					{
						Toast.makeText(MessageDetailActivity.this,getString(R.string.network_error),Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent(MessageDetailActivity.this,LJNMessageInclude.class);
						intent.putExtra("model", model);
						// which is the row position from 0 to 5, in initmenu's order.
						intent.putExtra("options", which);
						System.out.println("model---->"+model);
						System.out.println("点击了第几个收录条件---->"+which);
						startActivity(intent);
					}}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a page-finished callback arriving after destruction skips the spinner.
		proWheel =null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back moves to the previous page in the WebView history; with no history,
			// super.onKeyDown handles the key.
			if(webView_public.canGoBack()){
				webView_public.goBack();
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
