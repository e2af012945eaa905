/*
 * Stores strings as files named by the key's hashCode in the ACache folder of the app's cache dir;
 * put writes an absolute deadline line, then the value, and getAsString checks that deadline
 * before reading the rest. get makes a new instance on each call, with no memory cache.
 */
package com.galtefen.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 简单的文件缓存，带过期时间；文件放在缓存目录的ACache下，首行是过期时刻（毫秒）
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new ACache(dir);
	}

	/**
	 * 保存字符串，saveTime秒后过期
	 */
	public void put(String key, String value, int saveTime) {
		// Keys with the same hashCode share one file, so the later put overwrites the earlier.
		File file = new File(cacheDir, String.valueOf(key.hashCode()));
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			// The long multiply keeps a large saveTime from overflowing int: 3600 sets the
			// deadline one hour ahead.
			out.write((System.currentTimeMillis() + saveTime * 1000L) + "\n");
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取字符串，不存在或已过期返回null
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			return null;
		}
		BufferedReader in = null;
		boolean expired = false;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			// An empty file gives a null line and a NumberFormatException, which answers null and
			// keeps the file.
			long deadline = Long.parseLong(in.readLine());
			if (System.currentTimeMillis() > deadline) {
				expired = true;
				return null;
			}
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Deletion waits until the reader has been closed.
			if (expired) {
				file.delete();
			}
		}
	}
}
