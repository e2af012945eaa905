/*
 * Network checks on the application context from Gl.Ct(), so hasNetwork needs no caller context;
 * the speed check is HWFConnectivity's.
 */
package com.galtefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtefen.hy88.Gl;

public class HYConnectivity {
	/**
	 * 是否有可用网络
	 */
	public static boolean hasNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) Gl.Ct().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A network that is only connecting counts as none.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * 是否是快速的移动网络（3G及以上），同HWFConnectivity.isFastMobileNetwork
	 */
	public static boolean isFastMobileNetwork(Context context) {
		return HWFConnectivity.isFastMobileNetwork(context);
	}
}
