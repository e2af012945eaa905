/*
 * Thin wrappers over Android's Log: debug text, or errors logged as a stack-trace string or with a
 * message.
 */
package com.galtefen.utils.log;

import android.util.Log;

public class UserLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, Log.getStackTraceString(e));
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
