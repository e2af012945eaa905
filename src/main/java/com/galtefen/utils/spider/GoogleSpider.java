/*
 * Asks Google whether it knows a message's URL: searchMsg fetches content for the URL through the
 * inherited getUrlContent and returns true unless a fixed no-match phrase appears in it.
 */
package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleSpider extends AbstractSpider {

	public GoogleSpider() {
		searchUrlString = "http://www.google.com.hk/#q=";
	}

	@Override
	public Boolean searchMsg(MessageModel message) {
		String title = message.itemUrl;
		Boolean hasresult = false;
		try {
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile("找不到和您的查询");
			Matcher matcher = pattern.matcher(strResult);
			if ( !matcher.find()) {
				hasresult = true;
			}
		} catch (Exception e) {
			// Any exception is logged, and the result stays false.
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_GOOGLE;
	}

}
