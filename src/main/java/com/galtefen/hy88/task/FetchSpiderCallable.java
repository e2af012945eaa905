package com.galtefen.hy88.task;

import com.galtefen.model.MessageModel;
import com.galtefen.utils.spider.AbstractSpider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Checks one message on every added spider, in the order added, on the executor thread it is
 * submitted to. Each result is stored with model.setCollected(spider.identify(), collected):
 * 1 indexed, -1 not indexed, 0 the page could not be fetched (the engine's check time is then
 * left as it was). Callbacks run on the same executor thread.
 */
public class FetchSpiderCallable implements Callable<MessageModel> {

	public interface Callback {
		void onTaskStart(FetchSpiderCallable callabel);

		void onTaskFinished(FetchSpiderCallable callabel);

		void onSpiderFinished(AbstractSpider spider, int collected);
	}

	public MessageModel model;
	public int index;
	private final Callback callback;
	private final List<AbstractSpider> spiders = new ArrayList<AbstractSpider>();

	public FetchSpiderCallable(MessageModel model, Callback callback) {
		this.model = model;
		this.callback = callback;
	}

	public FetchSpiderCallable addSpider(AbstractSpider spider) {
		spiders.add(spider);
		return this;
	}

	@Override
	public MessageModel call() throws Exception {
		callback.onTaskStart(this);
		for (AbstractSpider spider : spiders) {
			int collected = check(model, spider);
			callback.onSpiderFinished(spider, collected);
		}
		callback.onTaskFinished(this);
		return model;
	}

	/** Runs one spider on the model, stores and returns the result code. */
	static int check(MessageModel model, AbstractSpider spider) {
		Boolean found = null;
		try {
			found = spider.searchMsg(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int collected = found == null ? 0 : (found ? 1 : -1);
		model.setCollected(spider.identify(), collected);
		if (found != null) {
			model.setUptime(spider.identify(), System.currentTimeMillis());
		}
		return collected;
	}
}
