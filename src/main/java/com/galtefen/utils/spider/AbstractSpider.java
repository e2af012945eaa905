package com.galtefen.utils.spider;

import android.util.Log;

import com.galtefen.model.MessageModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the search-engine spiders. A spider asks one engine for a message's URL and reports
 * whether the engine has it indexed. Spider instances are shared by many callables running at
 * once, so subclasses keep no state besides searchUrlString.
 */
public abstract class AbstractSpider {

	/** Result of checking one message on all engines. */
	public enum Collected_Status {
		COLLECTED, UNCOLLECTED, IOERROR
	}

	protected String searchUrlString;

	/**
	 * GETs searchUrlString followed by the URL-encoded query and returns the page text.
	 * Throws on any network failure or a non-2xx answer.
	 */
	protected String getUrlContent(String query) throws IOException {
		URL url = new URL(searchUrlString + URLEncoder.encode(query, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString(charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Looks up the given URL without its "http://". True unless the page contains the engine's
	 * no-result phrase; null when the page could not be fetched.
	 */
	protected Boolean searchUrl(String title, String noResult) {
		Boolean hasresult = null;
		try {
			if(title.contains("http://"))
				title = title.substring(7);
			String strResult = getUrlContent(title);
			Pattern pattern = Pattern.compile(noResult);
			Matcher matcher = pattern.matcher(strResult);
			hasresult = !matcher.find();
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return hasresult;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).trim();
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * True when the engine has the message indexed, false when it has not; the new spiders give
	 * null when the page could not be fetched.
	 */
	public abstract Boolean searchMsg(MessageModel message);

	/** Engine code, the first argument of MessageModel.setCollected. */
	public abstract int identify();
}
