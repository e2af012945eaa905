package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduSpider extends AbstractSpider {

	public BaiduSpider() {
		searchUrlString = "http://www.baidu.com/s?wd=";
	}

	/**
	 * Looks up the message's PC URL without its "http://". True unless the page contains the
	 * no-result phrase; null when the page could not be fetched.
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		String title = message.itemUrl;
		Boolean hasresult = null;
		try {
			if(title.contains("http://"))
				title = title.substring(7);
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile("没有找到与该网址相关的网页");
			Matcher matcher = pattern.matcher(strResult);
			hasresult = !matcher.find();
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return 1;
	}

}
