// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams, not the vendor's code: form fields handed on to loopj.
package com.lidroid.xutils.http;

public class RequestParams {

	private final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

	public void addBodyParameter(String name, String value) {
		params.put(name, value);
	}

	/** The fields as loopj parameters (url-encoded form, UTF-8); used by HttpUtils. */
	public com.loopj.android.http.RequestParams toLoopjParams() {
		return params;
	}
}
