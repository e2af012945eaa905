/*
 * setMkdir answers whether a directory exists at the path afterwards; compressFile shrinks an
 * image by power-of-two sampling and JPEG quality 80, falling back to the source file when
 * decoding or writing fails.
 */
package com.galtefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 创建目录（已存在也返回true）
	 */
	public static boolean setMkdir(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			// An existing plain file at the path answers false.
			return file.isDirectory();
		}
		return file.mkdirs();
	}

	/**
	 * 把图片压缩成JPEG存到destPath，用于上传；压缩不了时返回原文件
	 */
	public static File compressFile(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Doubles until both sides fit 1280: 4000x3000 goes 1, 2, 4 and decodes near 1000x750.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return new File(srcPath);
		}
		File dest = new File(destPath);
		FileOutputStream out = null;
		try {
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return new File(srcPath);
		} finally {
			// Recycled on both the success and failure paths, after compress has written the
			// bytes.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dest;
	}
}
