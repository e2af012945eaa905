package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HaoSouSpider extends AbstractSpider {

	public HaoSouSpider() {
		searchUrlString = "http://www.haosou.com/s?ie=utf-8&shb=1&src=360sou_newhome&q=";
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
			Pattern pattern = Pattern.compile("抱歉，未找到和");
			Matcher matcher = pattern.matcher(strResult);
			hasresult = !matcher.find();
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return 5;
	}

}
