/*
 * Shows a message's mobile page in a WebView and, from the title-bar button, lists six search
 * engines with an icon and a label telling whether the message is indexed there. onCreate reads
 * the MessageModel from the intent, turns each collected_* count into a drawable and label pair,
 * and loads model.mbUrl. actionAlertDialog builds the list through initmenu. A tap passes the
 * model and the tapped position to LJNMessageInclude, which treats that position as the engine
 * index.
 */
package com.galtefen.hy88;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.model.MessageModel;
import com.galtefen.model.myAdapter;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *	信息详情
 */
public class LJNMessageDetailActivity extends LJNBaseActivity{

	private WebView webView_public;//详情显示WebView
	
	/**
	 * Read from the "extraId" extra and forwarded unchanged to LJNMessageInclude under "model".
	 */
	private MessageModel model;
	
	/**
	 * Each icon and label pair below is set once in onCreate from the model's collected_* counts,
	 * then read by initmenu every time the dialog opens.
	 */
	private int stBaiduView;
	private String BaiduString;
	
	private int stBaiduMbView;
	private String BaiduMbString;
	
	private int stSougouView;
	private String SougouString;
	
	private int stSougouMbView;
	private String SougouMbString;
	
	private int HaosouView;
	private String HaosouString;
	
	private int ShenmaView;
	private String ShenmaString;
	
	/**
	 * Rebuilt by initmenu on every actionAlertDialog call.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	
	private ProgressWheel proWheel;
	
	/**
	 * 创建
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljn_web);
		initView();
		initEvent();
		changeTitleText("信息详情");
		// the title bar's text button opens the engines menu (actionAlertDialog)
		showRegister();
		((TextView) findViewById(R.id.go_register)).setText(R.string.menu_check_include);
		
		// The long warning toast appears only when getAPNType returns something other than 1 and
		// HWFConnectivity reports no fast mobile network; the page loads either way.
		int type = NetUtil.getAPNType(this);
		if(type != 1){
			if(!HWFConnectivity.isFastMobileNetwork(this)){
		        Toast.makeText(this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
			}
		}
		
		// The caller must supply a MessageModel under "extraId", because the count checks below
		// read its fields with no null check.
		model = (MessageModel) getIntent().getSerializableExtra("extraId");
		
		// A count above zero picks the indexed icon and a label ending in (去看看); zero or a
		// negative count picks the not-indexed pair. For example, collected_Baidu = 3 gives hbai
		// with "百度PC已收录（去看看）", while 0 gives nbai with "百度PC未收录".
		if(model.collected_Baidu > 0){
			stBaiduView = R.drawable.hbai;
			BaiduString = "百度PC已收录（去看看）";
		}else{
			stBaiduView = R.drawable.nbai;
			BaiduString = "百度PC未收录";
		}
		
		if(model.collected_BaiduMb > 0){
			stBaiduMbView = R.drawable.mbbaidu;
			BaiduMbString = "百度手机已收录（去看看）";
		}else{
			stBaiduMbView = R.drawable.n_mbbaidu;
			BaiduMbString = "百度手机未收录";
		}
		if(model.collected_Sougou > 0){
			stSougouView = R.drawable.hsougou;
			SougouString = "搜狗PC已收录（去看看）";
		}else{
			stSougouView = R.drawable.nsougou;
			SougouString = "搜狗PC未收录";
		}
		
		if(model.collected_SougouMb > 0){
			stSougouMbView = R.drawable.mbsougou;
			SougouMbString = "搜狗手机已收录（去看看）";
		}else{
			stSougouMbView = R.drawable.n_mbsougou;
			SougouMbString = "搜狗手机未收录";
		}
		
		if(model.collected_Haosou > 0){
			HaosouView = R.drawable.hsousou;
			HaosouString = "好搜PC已收录（去看看）";
		}else{
			HaosouView = R.drawable.nsousou;
			HaosouString = "好搜PC未收录";
		}
		
		if(model.collected_Shenma > 0){
			ShenmaView = R.drawable.mbshenma;
			ShenmaString = "神马手机已收录（去看看）";
		}else{
			ShenmaView = R.drawable.n_mbshenma;
			ShenmaString = "神马手机未收录";
		}
		
		proWheel = (ProgressWheel)findViewById(R.id.progress);
		webView_public = (WebView)findViewById(R.id.webView_public);
		webView_public.loadUrl(model.mbUrl);
		webView_public.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// proWheel is set to null in onDestroy, so a page that finishes after the screen
				// is gone does not touch the wheel.
				if (proWheel != null) {
					proWheel.setVisibility(View.GONE);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each followed link in this same WebView and returning true keeps
				// navigation inside the screen, which the Back handling in onKeyDown relies on.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView_public.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		// Cached copies are used even when stale; the network is used only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Returns a new list of six maps in a fixed order: Baidu PC, Baidu mobile, Sogou PC, Sogou
	 * mobile, Haosou, Shenma. Each map holds an "icon" drawable id and an "ItemText" label for
	 * myAdapter. This order is shared with LJNMessageInclude, where positions 0 to 5 arrive as
	 * "options" and select the matching search URL, so reordering here must be matched there.
	 */
	public ArrayList<HashMap<String, Object>> initmenu() {
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> baidumap = new HashMap<String, Object>();
	    baidumap.put("icon", stBaiduView);
	    baidumap.put("ItemText", BaiduString);
	    mylist.add(baidumap);
	    
	    HashMap<String, Object> mbBaidumap = new HashMap<String, Object>();
	    mbBaidumap.put("icon", stBaiduMbView);
	    mbBaidumap.put("ItemText", BaiduMbString);
	    mylist.add(mbBaidumap);
	    
	    HashMap<String, Object> sougoumap = new HashMap<String, Object>();
	    sougoumap.put("icon", stSougouView);
	    sougoumap.put("ItemText", SougouString);
	    mylist.add(sougoumap);
	    
	    HashMap<String, Object> sougouMbmap = new HashMap<String, Object>();
	    sougouMbmap.put("icon", stSougouMbView);
	    sougouMbmap.put("ItemText", SougouMbString);
	    mylist.add(sougouMbmap);
	    
	    HashMap<String, Object> haosoumap = new HashMap<String, Object>();
	    haosoumap.put("icon", HaosouView);
	    haosoumap.put("ItemText", HaosouString);
	    mylist.add(haosoumap);
	    
	    HashMap<String, Object> shenmamap = new HashMap<String, Object>();
	    shenmamap.put("icon", ShenmaView);
	    shenmamap.put("ItemText", ShenmaString);
	    mylist.add(shenmamap);
	    
		return mylist;
	}
	
	// 对话框
	protected void actionAlertDialog() {
		mylist=initmenu();
		myAdapter listItemAdapter = new myAdapter(this, mylist);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// which is the tapped row's position in initmenu's list. Every row opens the search,
		// whether its label says indexed or not.
		builder.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("点击了条目" + which);
				try {
					int type = NetUtil.getAPNType(LJNMessageDetailActivity.this);
					// A type of -1 shows the connection-failed toast and returns before the next
					// screen starts.
					if(type == -1){
						Toast.makeText(LJNMessageDetailActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent intent = new Intent(LJNMessageDetailActivity.this,LJNMessageInclude.class);
					intent.putExtra("model", model);
					intent.putExtra("options",which);
					System.out.println("model---->"+model);
					System.out.println("点击了第几个收录条件---->"+which);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);//点击外部可以取消Dialog，设置成false则不能取消
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// super.onClick runs first so the base activity still handles its own views.
		super.onClick(view);
		if (view.getId() == R.id.go_register) {
			actionAlertDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		proWheel = null;
	}
	
	/**
	 * 按键监听：返回键时如果webView里面有回退，则执行webView回退；Home键退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and falls through to the default handling once it
		// is empty. The Home key ends the whole process through System.exit, not just this
		// screen; any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView_public.canGoBack()) {
				webView_public.goBack();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
