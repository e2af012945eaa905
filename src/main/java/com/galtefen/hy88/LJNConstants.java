/*
 * Sends one GET to HYConstants.tongbu through xUtils HttpUtils. The result comes back through
 * callbacks: the body is printed on success, while failure and cancellation have no effect.
 */
package com.galtefen.hy88;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LJNConstants {
	/**
	 * 同步数据（在查收录的工作线程里调用）
	 */
	public static void tongBuDatas()
	{
		HttpUtils utils = new HttpUtils();
		// send queues the request and returns at once, so the caller does not wait for the result.
		utils.send(HttpRequest.HttpMethod.GET, HYConstants.tongbu,
				new RequestCallBack<String>()
				{

					@Override
					public void onCancelled()
					{
						super.onCancelled();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> response)
					{
						// The only use of the response: its body goes to standard output.
						System.out.println(response.result + ",,,,,,,,,,,,,,,,,");
					}
				});
	}
}
