package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class SogouSpider extends AbstractSpider {

	public SogouSpider() {
		searchUrlString = "http://www.sogou.com/web?query=";
	}

	/**
	 * Looks up the message's PC URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.itemUrl, "未找到与该网址相关的网页");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_SOGOU;
	}

}
