package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class BaiduMbSpider extends AbstractSpider {

	public BaiduMbSpider() {
		searchUrlString = "http://m.baidu.com/s?word=";
	}

	/**
	 * Looks up the message's mobile URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.mbUrl, "暂时没有找到与该网址相关的结果");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_BAIDU_MB;
	}

}
