/*
 * Looks for a running service whose full class name equals className, scanning at most 200
 * entries, so a simple name without its package never matches; DaemonService passes
 * AutoCheckAllIncludeService's qualified name.
 */
package com.galtefen.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceStatusUtils {
	/**
	 * 服务是否正在运行
	 */
	public static boolean isRunningService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
