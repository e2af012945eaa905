/*
 * Opens a search results page queried with a stored item's URL. The intent supplies a serialized
 * MessageModel under "model" and an engine index under "options". LoadingWebpage turns the index
 * into a query prefix in loadurl, and onCreate appends the item's URL and fixed query parameters
 * before passing the address twice to getWebView.
 */
package com.galtefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galtefen.hy88.R;
import com.galtefen.model.MessageModel;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;

import java.net.URLEncoder;

/**
 * 搜索详情
 *
 */
public class MessageshowIncluded extends BaseActivity{
    private MessageModel model;
    private String loadurl; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_showincluded);
        initTitleBar();		
        changeTitleText("收录详情");
        
		Intent intent = this.getIntent();
		model = (MessageModel) getIntent().getSerializableExtra("model");
		// Must run before the null check below: loadurl stays null for any options value outside 0
		// to 5, and such a request ends in finish().
		LoadingWebpage(intent.getIntExtra("options", 0));
   
		//2.网络状态不好的提醒
		if(NetUtil.getAPNType(this)!=1&&!HWFConnectivity.isFastMobileNetwork(this)){
	    	Toast.makeText(MessageshowIncluded.this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
	    }
		
		if(model!=null&&loadurl!=null){
			if(intent.getIntExtra("options", 0)==0){//百度电脑端
				 webview = getWebView(R.id.MessageWebView, this, loadurl+model.itemUrl.substring(7)+"&rsv_spt=1&issp=1&f=8&rsv_bp=0&rsv_idx=2&ie=utf-8&tn=baiduhome_pg&rsv_enter=1&rsv_sug3=2&rsv_sug1=1&rsv_n=2",loadurl+model.itemUrl.substring(7)+"&rsv_spt=1&issp=1&f=8&rsv_bp=0&rsv_idx=2&ie=utf-8&tn=baiduhome_pg&rsv_enter=1&rsv_sug3=2&rsv_sug1=1&rsv_n=2");
			}
			if(intent.getIntExtra("options", 0)==1){//百度手机端
				webview=getWebView(R.id.MessageWebView, this, loadurl+model.mbUrl.substring(7)+"&ts=1937755&t_kt=986&sa=ib&ss=001",loadurl+model.mbUrl.substring(7)+"&ts=1937755&t_kt=986&sa=ib&ss=001");			
			}
			if(intent.getIntExtra("options", 0)==2){//搜狗电脑端
			    // Only the first address passes the item URL through URLEncoder.encode(String),
			    // which uses the platform default charset; the second argument gets it unencoded.
			    webview = getWebView(R.id.MessageWebView, this, loadurl+URLEncoder.encode(model.itemUrl.substring(7))+"&_asf=www.sogou.com&_ast=&w=01019900&p=40040100&ie=utf8&sut=825&sst0=1436952551792&lkt=0%2C0%2C0",loadurl+model.itemUrl.substring(7)+"&_asf=www.sogou.com&_ast=&w=01019900&p=40040100&ie=utf8&sut=825&sst0=1436952551792&lkt=0%2C0%2C0");
			}
			if(intent.getIntExtra("options", 0)==3){//搜狗手机端
				webview=getWebView(R.id.MessageWebView, this, loadurl+model.mbUrl.substring(7)+"&s_1=%E6%90%9C%E7%B4%A2&pg=webSearchList&uID=KOFchWeK1A4pPQi-&w=1244&v=2",loadurl+model.mbUrl.substring(7)+"&s_1=%E6%90%9C%E7%B4%A2&pg=webSearchList&uID=KOFchWeK1A4pPQi-&w=1244&v=2");
			}
			if(intent.getIntExtra("options", 0)==4){//好搜电脑端
				webview=getWebView(R.id.MessageWebView, this, loadurl+model.itemUrl.substring(7),loadurl+model.itemUrl.substring(7));			
			}
			if(intent.getIntExtra("options", 0)==5){//神马手机端
				webview=getWebView(R.id.MessageWebView, this, loadurl+model.mbUrl.substring(7)+"&from=smor&safe=1&snum=0",loadurl+model.mbUrl.substring(7)+"&from=smor&safe=1&snum=0");			
			}
		}else{
			finish();
		}
	}
	
	/**
	 * LOAD DIFF WEBPAGES
	 */

    public void LoadingWebpage(int options){
    	// Sets only loadurl. Each prefix ends with a query parameter name and "=", so the URL text
    	// that onCreate appends becomes that parameter's value.
    	switch (options) {
    	case 0://百度电脑端
    		  loadurl ="http://www.baidu.com/s?wd=";
			break;
    	case 1://百度手机端
    		 loadurl ="http://m.baidu.com/s?word=";
			break;
    	case 2://搜狗电脑端
    		 loadurl ="http://www.sogou.com/web?query=";
			break;
    	case 3://搜狗手机端
    		 loadurl ="http://wap.sogou.com/web/searchList.jsp?keyword=";
			break;
    	case 4://好搜电脑端
    		 loadurl ="http://www.haosou.com/s?ie=utf-8&shb=1&src=360sou_newhome&q=";
			break;
    	case 5://神马手机端
    		 loadurl ="http://m.sm.cn/s?q=";
			break;

		}
    }
}
