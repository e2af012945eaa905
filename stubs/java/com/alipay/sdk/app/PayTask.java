// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), not the vendor's code. No payment is made: every order
// answers "not paid" (resultStatus 6001). The private flag `paid` is only ever flipped by tests, through reflection.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (paid) {
			result.put("resultStatus", "9000");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户中途取消");
		}
		result.put("result", "");
		return result;
	}
}
