// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb), not the vendor's code: the signed-in user of one platform.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {

	private final String platformName;
	private String userId;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/** The stored data as JSON text. */
	public String exportData() {
		JSONObject o = new JSONObject();
		try {
			o.put("platform", platformName);
			o.put("userID", userId == null ? "" : userId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}
}
