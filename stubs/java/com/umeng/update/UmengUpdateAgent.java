// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), not the vendor's code. It asks no server:
// every check answers "no update" (UpdateStatus.No) to the listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// no download ever happens here
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// there is never an update to pop up
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(UpdateStatus.No, new UpdateResponse());
			}
		});
	}
}
