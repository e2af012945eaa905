package com.galtefen.hy88.task;

import com.galtefen.model.MessageModel;
import com.galtefen.utils.spider.AbstractSpider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The "check this message now" task: like FetchSpiderCallable, checks one message on every added
 * spider in order and stores each result (1 indexed, -1 not indexed, 0 fetch failed) with
 * model.setCollected(spider.identify(), collected). Callbacks run on the executor thread.
 */
public class FirstFetchSpiderCallable implements Callable<MessageModel> {

	public interface newCallback {
		void onTaskStart(FirstFetchSpiderCallable callabel);

		void onTaskFinished(FirstFetchSpiderCallable callabel);

		void onSpiderFinished(AbstractSpider spider, int collected);
	}

	public MessageModel model;
	private final newCallback callback;
	private final List<AbstractSpider> spiders = new ArrayList<AbstractSpider>();

	public FirstFetchSpiderCallable(MessageModel model, newCallback callback) {
		this.model = model;
		this.callback = callback;
	}

	public FirstFetchSpiderCallable addSpider(AbstractSpider spider) {
		spiders.add(spider);
		return this;
	}

	@Override
	public MessageModel call() throws Exception {
		callback.onTaskStart(this);
		for (AbstractSpider spider : spiders) {
			int collected = FetchSpiderCallable.check(model, spider);
			callback.onSpiderFinished(spider, collected);
		}
		callback.onTaskFinished(this);
		return model;
	}
}
