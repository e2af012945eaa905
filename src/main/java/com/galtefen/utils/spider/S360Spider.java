/*
 * Checks so.com for a message's URL: searchMsg strips the scheme, fetches content through the
 * inherited getUrlContent and returns true only when none of three fixed phrases appears; errors
 * are logged and give false.
 */
package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S360Spider extends AbstractSpider {

	public S360Spider() {
		searchUrlString = "http://www.so.com/s?q=";
	}

	@Override
	public Boolean searchMsg(MessageModel message) {
		String title = message.itemUrl;
		Boolean hasresult = false;
		if(title.contains("http://"))
			title = title.substring(7);
		try {
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile("抱歉，未找到和");
			Matcher matcher = pattern.matcher(strResult);
			Pattern pattern1 = Pattern.compile("建议您：");
			Matcher matcher1 = pattern1.matcher(strResult);
			Pattern pattern2 = Pattern.compile("以下是包含");
			Matcher matcher2 = pattern2.matcher(strResult);
			if (!matcher.find() && !matcher1.find() && !matcher2.find()) {
				hasresult = true;
			}
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_360;
	}

}
