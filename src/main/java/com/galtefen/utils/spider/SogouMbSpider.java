package com.galtefen.utils.spider;

import com.galtefen.model.MessageModel;

public class SogouMbSpider extends AbstractSpider {

	public SogouMbSpider() {
		searchUrlString = "http://wap.sogou.com/web/searchList.jsp?keyword=";
	}

	/**
	 * Looks up the message's mobile URL on this engine (see searchUrl).
	 */
	@Override
	public Boolean searchMsg(MessageModel message) {
		return searchUrl(message.mbUrl, "没有找到相关的结果");
	}

	@Override
	public int identify() {
		return MessageModel.ENGINE_SOGOU_MB;
	}

}
