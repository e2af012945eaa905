/*
 * Avatar helpers: setPhoto loads the current user's photo URL through the ImageLoader singleton,
 * which ImageLoaderMgr.init must have set up, then center-crops and rounds it into the view.
 * toUploadFile posts a file with the shared async client and, when the answer's state is true,
 * stores the returned photo URL in User, which the next setPhoto loads. Both bitmap helpers keep
 * the centered square of the source.
 */
package com.galtefen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtefen.hy88.Gl;
import com.galtefen.model.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 圆形图片（取中间的正方形）
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// ARGB_8888 has an alpha channel, so the corners outside the circle can stay transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source bitmap only where the circle was drawn, cutting it to a disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centered square: a 300x200 bitmap gives size 200, left 50, top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 居中裁剪成正方形
	 */
	public static Bitmap centerCrop(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
	}

	/**
	 * 显示当前用户的头像（圆形）
	 */
	public static void setPhoto(final ImageView imageView) {
		// Memory and disk caching let repeated calls show the avatar without a new download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().loadImage(User.shareInstance().getPhoto(), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// callers pass their header view, which is null while their screen was never made;
				// no bitmap comes for a member without a photo URL, who keeps the default avatar
				if (imageView != null && loadedImage != null) {
					imageView.setImageBitmap(getRoundBitmap(centerCrop(loadedImage)));
				}
			}
		});
	}

	/**
	 * 异步上传文件（multipart，文件字段file），params为其他表单字段
	 */
	public static void toUploadFile(String filePath, String url, Map<String, String> params) {
		RequestParams requestParams = new RequestParams();
		// The extra fields are added before the file, and a missing file stops the upload before
		// anything is sent.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		try {
			requestParams.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "upload file not found: " + filePath, e);
			return;
		}
		Gl.sharedAsyncClient().post(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String body = responseBody == null ? "" : new String(responseBody);
				Log.v(TAG, "upload ok: " + body);
				try { // the answer carries the new avatar's URL
					JSONObject answer = new JSONObject(body);
					if (answer.optBoolean("state")) {
						// A true state without info.photo throws, which the catch only logs, so
						// User keeps the old photo.
						User.shareInstance().setPhoto(answer.getJSONObject("info").getString("photo"));
					}
				} catch (JSONException e) {
					Log.e(TAG, "upload answer unreadable", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged; the user's photo stays unchanged.
				Log.e(TAG, "upload failed: " + statusCode, error);
			}
		});
	}
}
