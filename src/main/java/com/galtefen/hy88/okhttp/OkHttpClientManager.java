/*
 * Keeps a single OkHttp 2 client, created on first use with 10 s connect and read timeouts, for
 * GET requests tagged so they can be cancelled. A response is read in full on OkHttp's thread, and
 * the body or the error is then posted to a main-thread Handler. Each step checks for cancellation
 * first, so a cancelled call never reaches its callback.
 */
package com.galtefen.hy88.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * One shared OkHttp 2 client: asynchronous GETs whose results reach the callback on the main
 * thread, cancellable by tag.
 */
public class OkHttpClientManager {
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static OkHttpClientManager mInstance;
	private final OkHttpClient mClient;
	private final Handler mDelivery;

	private OkHttpClientManager() {
		mClient = new OkHttpClient();
		mClient.setConnectTimeout(10, TimeUnit.SECONDS);
		mClient.setReadTimeout(10, TimeUnit.SECONDS);
		// Bound to the main looper so every callback runs on the UI thread.
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so that two threads calling it first still create only one instance.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/** GETs url; the body (or the error) goes to callback on the main thread. */
	public static void getAsyn(String url, ResultCallback<String> callback, Object tag) {
		getInstance().doGet(url, callback, tag);
	}

	/** Cancels the calls started with tag; their callbacks are not called. */
	public static void cancelTag(Object tag) {
		// Cancels the queued and running calls whose request carries this tag.
		getInstance().mClient.cancel(tag);
	}

	private void doGet(String url, final ResultCallback<String> callback, Object tag) {
		final Request request = new Request.Builder().url(url).tag(tag).build();
		final Call call = mClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				if (!call.isCanceled()) {
					deliverError(request, e, callback);
				}
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						// A non-2xx answer becomes an IOException and so takes the error path; for
						// example, a 404 is delivered as "HTTP 404".
						throw new IOException("HTTP " + response.code());
					}
					// string() reads the whole body here, off the main thread, before anything is
					// posted.
					final String body = response.body().string();
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							// Checked again at delivery because the call may be cancelled after
							// the body was read. A null callback is skipped.
							if (!call.isCanceled() && callback != null) {
								callback.onResponse(body);
							}
						}
					});
				} catch (IOException e) {
					if (!call.isCanceled()) {
						deliverError(request, e, callback);
					}
				}
			}
		});
	}

	/**
	 * Posts the error to the main thread; a null callback gets nothing.
	 */
	private void deliverError(final Request request, final Exception e, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(request, e);
				}
			}
		});
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
