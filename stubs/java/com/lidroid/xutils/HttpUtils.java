// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, not the vendor's code: hands each request on to loopj's AsyncHttpClient
// (own client per HttpUtils, no shared cookie store; callbacks come back on the calling looper thread, as loopj does,
// or on the main thread when called from a thread without a looper).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtils() {
		client.setTimeout(DEFAULT_TIMEOUT);
	}

	public HttpUtils configSoTimeout(int timeout) {
		client.setResponseTimeout(timeout);
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		if (Looper.myLooper() == null) {
			// xUtils may be called from any thread and answers on the main thread; loopj needs a looper thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					send(method, url, params, callBack);
				}
			});
			return;
		}
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onCancel() {
				callBack.onCancelled();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callBack.onSuccess(new ResponseInfo<String>(responseString));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				String msg = throwable != null && throwable.getMessage() != null ? throwable.getMessage()
						: "HTTP " + statusCode;
				callBack.onFailure(new HttpException(statusCode, msg, throwable), msg);
			}
		};
		com.loopj.android.http.RequestParams loopjParams = params == null ? null : params.toLoopjParams();
		if (method == HttpRequest.HttpMethod.POST) {
			client.post(url, loopjParams, handler);
		} else {
			client.get(url, loopjParams, handler);
		}
	}
}
