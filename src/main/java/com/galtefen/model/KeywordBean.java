package com.galtefen.model;

import java.util.List;

/**
 * Answer of kpwords.do, read by Gson: {"state": bool, "info": [{"id", "keyword"}, ...]}.
 */
public class KeywordBean {
	public boolean state;
	public List<Keyword> info;

	public static class Keyword {
		public String id;
		public String keyword;

		public String getId() {
			return id;
		}

		public String getKeyword() {
			return keyword;
		}
	}
}
