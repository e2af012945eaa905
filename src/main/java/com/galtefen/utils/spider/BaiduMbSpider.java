package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduMbSpider extends AbstractSpider {

	public BaiduMbSpider() {
		searchUrlString = "http://m.baidu.com/s?word=";
	}

	/**
	 * Looks up the message's mobile URL without its "http://". True unless the page contains the
	 * no-result phrase; null when the page could not be fetched.
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		String title = message.mbUrl;
		Boolean hasresult = null;
		try {
			if(title.contains("http://"))
				title = title.substring(7);
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile("暂时没有找到与该网址相关的结果");
			Matcher matcher = pattern.matcher(strResult);
			hasresult = !matcher.find();
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return 7;
	}

}
