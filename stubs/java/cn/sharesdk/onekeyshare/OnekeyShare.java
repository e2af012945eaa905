// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the vendor's code. Nothing is posted anywhere:
// show() reports the share as done (onComplete with Platform.ACTION_SHARE, on a background thread) to the callback,
// or as cancelled when the system property "sharesdk.cancel" is "true", or as failed (onError) when "sharesdk.error" is "true".
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class OnekeyShare {

	private final HashMap<String, Object> content = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		content.put("imagePath", imagePath);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(QQ.NAME);
		final PlatformActionListener listener = callback;
		final HashMap<String, Object> shared = new HashMap<String, Object>(content);
		Log.i("OnekeyShare", "share " + shared);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if ("true".equals(System.getProperty("sharesdk.cancel"))) {
					listener.onCancel(platform, Platform.ACTION_SHARE);
				} else if ("true".equals(System.getProperty("sharesdk.error"))) {
					listener.onError(platform, Platform.ACTION_SHARE, new RuntimeException("share failed (stand-in)"));
				} else {
					listener.onComplete(platform, Platform.ACTION_SHARE, shared);
				}
			}
		}, "onekeyshare").start();
	}
}
