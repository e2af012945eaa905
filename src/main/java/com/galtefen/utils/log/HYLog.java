/*
 * Forwards verbose messages straight to Android's Log.v under the caller's tag.
 */
package com.galtefen.utils.log;

import android.util.Log;

public class HYLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
