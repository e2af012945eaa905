package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class BaiduSpider extends AbstractSpider {

	public BaiduSpider() {
		searchUrlString = "http://www.baidu.com/s?wd=";
	}

	/**
	 * Looks up the message's PC URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.itemUrl, "没有找到与该网址相关的网页");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_BAIDU;
	}

}
