/*
 * Check-in entry that hands the activity straight to Gl.doCheckIn.
 */
package com.galtefen.utils;

import android.app.Activity;

import com.galtefen.hy88.Gl;

public class LJNConstants {
	/**
	 * 签到，同Gl.doCheckIn
	 */
	public static void doCheckIn(Activity activity) {
		Gl.doCheckIn(activity);
	}
}
