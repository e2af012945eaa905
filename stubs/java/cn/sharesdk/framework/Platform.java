// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), not the vendor's code. No third-party sign-in happens:
// authorize() completes on a background thread with the user id from the system property "sharesdk.userId"
// (default DEFAULT_USER_ID), or cancels when the system property "sharesdk.cancel" is "true".
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	public static final String DEFAULT_USER_ID = "qq-open-id-demo";

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean authValid;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthValid() {
		return authValid;
	}

	public void removeAccount(boolean removeCookie) {
		authValid = false;
		db.setUserId(null);
	}

	public void SSOSetting(boolean disableSSO) {
		// no client app to hand over to here: nothing to choose
	}

	public void authorize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if ("true".equals(System.getProperty("sharesdk.cancel"))) {
					if (listener != null) {
						listener.onCancel(Platform.this, ACTION_AUTHORIZING);
					}
					return;
				}
				db.setUserId(System.getProperty("sharesdk.userId", DEFAULT_USER_ID));
				authValid = true;
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		}, "sharesdk-authorize").start();
	}
}
