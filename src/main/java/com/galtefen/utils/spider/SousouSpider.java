/*
 * Checks soso.com for a message's URL: the scheme is stripped, content is fetched through the
 * inherited getUrlContent, and true is returned only if neither of two fixed phrases appears.
 */
package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SousouSpider extends AbstractSpider {

	public SousouSpider() {
		searchUrlString = "http://www.soso.com/q?query=";
	}

	@Override
	public Boolean searchMsg(MessageModel message) {
		String title = message.itemUrl;
		Boolean hasresult = false;
		if(title.contains("http://"))
			title = title.substring(7);
		try {
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile("未收录");
			Matcher matcher = pattern.matcher(strResult);
			Pattern pattern2 = Pattern.compile("您是不是想直接访问");
			Matcher matcher2 = pattern2.matcher(strResult);
			if ( !matcher.find() && !matcher2.find()) {
				hasresult = true;
			}
		} catch (Exception e) {
			// A failed fetch is only logged, so the method returns false.
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_SOSO;
	}

}
