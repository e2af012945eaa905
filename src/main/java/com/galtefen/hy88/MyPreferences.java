/*
 * Remembers, for each screen's class name, whether its guide has been shown, as a boolean in the
 * private "guide" preferences file. A key that is absent reads as false until setIsGuided stores
 * true.
 */
package com.galtefen.hy88;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录每个页面的引导图是否已经显示过
 */
public class MyPreferences {
	private static final String NAME = "guide";

	public static boolean activityIsGuided(Context context, String className) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(className, false);
	}

	public static void setIsGuided(Context context, String className) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putBoolean(className, true).commit();
	}
}
