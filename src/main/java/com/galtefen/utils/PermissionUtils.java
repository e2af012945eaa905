/*
 * Answers only whether WRITE_EXTERNAL_STORAGE is granted now; it asks the user for nothing.
 */
package com.galtefen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
	/**
	 * 是否有写外部存储的权限
	 */
	public static boolean hasExternal(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
