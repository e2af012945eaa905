/*
 * Decides whether the active network is fast: none is slow, any non-mobile type is fast, and
 * mobile is judged by its subtype.
 */
package com.galtefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class HWFConnectivity {
	/**
	 * 当前网络是否够快：没有网络为false；非移动网络（WIFI等）为true；移动网络2G为false，3G/4G为true
	 */
	public static boolean isFastMobileNetwork(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		// Only the listed 2G subtypes and UNKNOWN count as slow; every other subtype, including
		// ones not named here, counts as fast.
		switch (networkInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false; // 2G
		default:
			return true; // 3G、4G及以上
		}
	}
}
