/*
 * Opens a search engine's results page for a message's address in a WebView. onCreate reads the
 * model and the engine index "options" from the intent, and LoadingWebpage maps that index to a
 * search URL prefix. The page address, minus its first seven characters, is then appended to that
 * prefix along with engine-specific query parameters. The index order matches the menu built in
 * LJNMessageDetailActivity.initmenu.
 */
package com.galtefen.hy88;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.model.MessageModel;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;

/**
 *	信息收录详情
 */
public class LJNMessageInclude extends LJNBaseActivity {
	
	private WebView webView_public;//详情显示WebView
	/**
	 * Set only by LoadingWebpage; stays null for an index outside 0 to 5.
	 */
	private String loadurl;//搜索引擎URL
	private MessageModel model;
	private String url;
	
	private ProgressWheel proWheel; //加载动画
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljn_web);
		initView();
		initEvent();
		changeTitleText("收录详情");
		Intent intent=getIntent();
		model = (MessageModel) intent.getSerializableExtra("model");
		
		// A missing "options" extra defaults to 0, the Baidu PC search.
		LoadingWebpage(intent.getIntExtra("options", 0));
		
		int type = NetUtil.getAPNType(this);
		if(type != 1){
			if(!HWFConnectivity.isFastMobileNetwork(this)){
		        Toast.makeText(this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
			}
		}
		
		proWheel = (ProgressWheel)findViewById(R.id.progress);
		webView_public = (WebView)findViewById(R.id.webView_public);
		
		webView_public.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				proWheel.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView_public.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// finish() does not leave onCreate, so the else branch is what stops a missing model or an
		// unknown index from loading. An index outside 0 to 5 ends here because loadurl was never
		// set.
		if (model == null || loadurl == null)
            finish();
		else{
			if (intent.getIntExtra("options", 0) == 0)
				url = loadurl + model.itemUrl.substring(7)
						+ "&rsv_spt=1&issp=1&f=8&rsv_bp=0&rsv_idx=2&ie=utf-8&tn=baiduhome_pg&rsv_enter=1&rsv_sug3=2&rsv_sug1=1&rsv_n=2";
			
			if (intent.getIntExtra("options", 0) == 1)
				url = loadurl + model.mbUrl.substring(7) + "&ts=1937755&t_kt=986&sa=ib&ss=001";
			
			if (intent.getIntExtra("options", 0) == 2)
				url = loadurl + model.itemUrl.substring(7)
						+ "&_asf=www.sogou.com&_ast=&w=01019900&p=40040100&ie=utf8&sut=825&sst0=1436952551792&lkt=0%2C0%2C0";

			if (intent.getIntExtra("options", 0) == 3)
				url = loadurl + model.mbUrl.substring(7) + "&s_1=%E6%90%9C%E7%B4%A2&pg=webSearchList&uID=KOFchWeK1A4pPQi-&w=1244&v=2";

			if (intent.getIntExtra("options", 0) == 4)
				url = loadurl + model.itemUrl.substring(7);
			
			if (intent.getIntExtra("options", 0) == 5)
				url = loadurl + model.mbUrl.substring(7) + "&from=smor&safe=1&snum=0";

			webView_public.loadUrl(url);
		}
	}
	
	/**
	 * Only sets loadurl. It runs before the WebView is looked up and loads nothing itself.
	 */
	public void LoadingWebpage(int options) {
		switch (options) {
		case 0:
			loadurl = "http://www.baidu.com/s?wd=";
			break;
		
		case 1:
			loadurl = "http://m.baidu.com/s?word=";
			break;
		
		case 2:
			loadurl = "http://www.sogou.com/web?query=";
			break;
		
		case 3:
			loadurl = "http://wap.sogou.com/web/searchList.jsp?keyword=";
			break;
		
		case 4:
			loadurl = "http://www.haosou.com/s?ie=utf-8&shb=1&src=360sou_newhome&q=";
			break;
		
		case 5:
			loadurl = "http://m.sm.cn/s?q=";
			break;
		}
	}

	/**
	 * 按键监听：返回键时如果webView里面有回退，则执行webView回退；Home键退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; the Home key ends the whole process, not just
		// this screen; any other key gets the default handling.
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
