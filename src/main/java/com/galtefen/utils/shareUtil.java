/*
 * Opens the one-key share sheet for a statistics page (with a JPEG of the current view), a
 * picture, or a message. The page and message shares attach a RewardListener. When a share
 * completes, it asks the server for share points and reports the outcome to the caller's Handler
 * as an empty message carrying one of the class's codes. Image sharing sets no callback, so it
 * reports nothing. The Handler must run on a looper thread, since the points request is posted to
 * it.
 */
package com.galtefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.model.MessageModel;
import com.galtefen.model.User;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享（一键分享），分享完成后向服务端领取分享积分，结果发给Handler：
 * 0 系统错误，1 获得积分，5 取消分享，6 失败（分享或网络），7 只有每天的第一次分享才送积分
 */
public class shareUtil {
	/**
	 * These are the what values of the empty messages sent to the caller's Handler.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_POINT_GOT = 1;
	private static final int MSG_CANCEL = 5;
	private static final int MSG_FAILED = 6;
	private static final int MSG_ALREADY_SHARED = 7;

	/**
	 * 分享统计页（带当前页面截图）
	 */
	public static void showShareToApp(Context context, View rootView, Handler handler) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("信息收录统计");
		oks.setText("我发布的信息收录率为" + HYConstants.InfoShoululv + "%，快来看看吧！" + HYConstants.TONGJI_URL);
		oks.setUrl(HYConstants.TONGJI_URL);
		// The screenshot is taken before the sheet opens. When it returns null (an unmeasured view
		// or a write failure), the share goes out without an image.
		String screenShot = screenShot(context, rootView);
		if (screenShot != null) {
			oks.setImagePath(screenShot);
		}
		oks.setCallback(new RewardListener(handler));
		oks.show(context);
	}

	/**
	 * 分享图片，localPath为已下载的本地文件（可以为null）
	 */
	public static void ShareImage(String imageUrl, String localPath, Context context) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("分享图片");
		oks.setText(imageUrl);
		oks.setImageUrl(imageUrl);
		// The local file is attached only if it exists; otherwise only the image URL is shared.
		if (localPath != null && new File(localPath).exists()) {
			oks.setImagePath(localPath);
		}
		oks.show(context);
	}

	/**
	 * 分享一条信息
	 */
	public static void showShare(MessageModel model, Context context, Handler handler) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(model.itemTitle);
		oks.setText(model.itemTitle + " " + model.mbUrl);
		oks.setUrl(model.mbUrl);
		// A message's image is attached only when its itemImg is non-empty.
		if (!TextUtils.isEmpty(model.itemImg)) {
			oks.setImageUrl(model.itemImg);
		}
		oks.setCallback(new RewardListener(handler));
		oks.show(context);
	}

	/**
	 * 把页面画成图片存到缓存目录，失败返回null
	 */
	private static String screenShot(Context context, View rootView) {
		if (rootView == null || rootView.getWidth() == 0 || rootView.getHeight() == 0) {
			return null;
		}
		// The bitmap is the view's exact size; it is later compressed to JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
		rootView.draw(new Canvas(bitmap));
		// The file name is fixed, so each screenshot overwrites the previous one in the cache
		// directory.
		File file = new File(context.getCacheDir(), "share_screen.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs before the path reaches the caller. The bitmap is therefore
			// recycled and the stream closed on both the success and failure paths.
			bitmap.recycle();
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
	 * 分享结果：完成后领取积分，取消5，出错6
	 */
	private static class RewardListener implements PlatformActionListener {
		private final Handler handler;

		RewardListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// 分享回调不在主线程，异步请求要在有Looper的线程发出
			handler.post(new Runnable() {
				@Override
				public void run() {
					getShareReward(handler);
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// A platform error while sharing reports 6.
			handler.sendEmptyMessage(MSG_FAILED);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// A cancelled share reports 5 and asks for no points.
			handler.sendEmptyMessage(MSG_CANCEL);
		}
	}

	/**
	 * 分享送积分：state为true送了积分（1），false今天已经送过（7）
	 */
	private static void getShareReward(final Handler handler) {
		// The request carries the uid of the current User singleton and goes through the app's
		// shared async client.
		String url = "http://api.portal.example/android/share.do?sec=YOUR_API_SECRET&uid=" + User.shareInstance().getUid();
		Gl.sharedAsyncClient().get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// When state is true, the server granted points (1); when false, points were
					// already granted today (7). A missing state key throws, and that reports 0.
					if (response.getBoolean("state")) {
						handler.sendEmptyMessage(MSG_POINT_GOT);
					} else {
						handler.sendEmptyMessage(MSG_ALREADY_SHARED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failure that came with a JSON body reports 6.
				handler.sendEmptyMessage(MSG_FAILED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failure whose body is not JSON reports 0.
				handler.sendEmptyMessage(MSG_ERROR);
			}
		});
	}
}
