package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class HaoSouSpider extends AbstractSpider {

	public HaoSouSpider() {
		searchUrlString = "http://www.haosou.com/s?ie=utf-8&shb=1&src=360sou_newhome&q=";
	}

	/**
	 * Looks up the message's PC URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.itemUrl, "抱歉，未找到和");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_HAOSOU;
	}

}
