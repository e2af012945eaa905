package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class ShenMaMbSpider extends AbstractSpider {

	public ShenMaMbSpider() {
		searchUrlString = "http://m.sm.cn/s?q=";
	}

	/**
	 * Looks up the message's mobile URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.mbUrl, "神马没有找到相关内容");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_SHENMA_MB;
	}

}
