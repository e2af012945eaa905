package com.galtefen.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's shop as cominfo.do describes it ("info" object); url is empty when the user has no
 * shop. Kept in memory for a while so the screen does not ask again each time it is shown.
 */
public class Shop {
	private static final long MAX_AGE = 10 * 60 * 1000;

	public String url;
	private long savedAt;

	/** True until info has been saved, and again once it is older than ten minutes. */
	public boolean shouldUpdate() {
		return url == null || System.currentTimeMillis() - savedAt > MAX_AGE;
	}

	/** Takes the text of cominfo.do's "info" object. */
	public void save(String json) throws JSONException {
		JSONObject info = new JSONObject(json);
		url = info.optString("url", "");
		savedAt = System.currentTimeMillis();
	}
}
