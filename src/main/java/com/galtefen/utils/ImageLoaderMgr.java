/*
 * Sets up the shared ImageLoader singleton once with the default configuration on the application
 * context; later init calls do nothing, and stop halts its running tasks.
 */
package com.galtefen.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderMgr {
	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static void stop() {
		ImageLoader.getInstance().stop();
	}
}
