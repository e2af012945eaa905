// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), not the vendor's code: one Platform object per name.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = new Platform(name);
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
