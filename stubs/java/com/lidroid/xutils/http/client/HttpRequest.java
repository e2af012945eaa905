// Stand-in for xUtils 2 (com.lidroid.xutils) HttpRequest, not the vendor's code: only the method enum the callers use.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
