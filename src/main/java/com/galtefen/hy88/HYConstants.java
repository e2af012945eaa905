/*
 * Holds shared constants: points per share, the sync URL, the temp directory path, and two
 * non-final statics whose defaults other code may overwrite.
 */
package com.galtefen.hy88;

import android.os.Environment;

/**
 * 常量
 */
public class HYConstants {
	/** 每次分享获得的积分 */
	public static final int JIFEN = 5;
	/** 同步数据 */
	public static final String tongbu = "http://api.portal.example/android/tongbu.do?sec=YOUR_API_SECRET";
	/** 总收录率（来自newtotalmsg的shoululv） */
	public static String InfoShoululv = "0.00";
	/** 统计页地址（来自newtotalmsg的tongji_url） */
	public static String TONGJI_URL = "http://m.portal.example/";

	public static class FilePath {
		/** 临时文件目录 */
		public static String Temp() {
			// Rebuilt on each call from the current external storage root.
			return Environment.getExternalStorageDirectory().getPath() + "/hy88/temp";
		}
	}
}
