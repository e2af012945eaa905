/*
 * Reduces the active network to one code: -1 none, 1 Wi-Fi, 2 mobile, 3 mobile on the cmnet APN.
 */
package com.galtefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/**
	 * 获取当前的网络状态：-1没有网络，1 WIFI网络，2 wap网络（移动），3 net网络（cmnet）
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// The APN match ignores case; a null extra info counts as plain mobile.
			if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		// Other types, such as Ethernet, stay -1 like having no network.
		return netType;
	}
}
