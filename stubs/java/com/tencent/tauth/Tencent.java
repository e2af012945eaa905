// Stand-in for the Tencent Open SDK (com.tencent.tauth.Tencent), not the vendor's code: holds no session, so logout has nothing to end.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
		// no Tencent session is ever opened by this stand-in
	}
}
