package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class HaoSouMbSpider extends AbstractSpider {

	public HaoSouMbSpider() {
		searchUrlString = "http://m.haosou.com/s?q=";
	}

	/**
	 * Looks up the message's mobile URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.mbUrl, "未找到和该网址相关的结果");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_HAOSOU_MB;
	}

}
