/*
 * Keeps the application context in a static when the process starts, and builds one async and one
 * sync HTTP client that share a single persistent cookie store, plus the global image loader. The
 * static helpers read this state: the version name, the default preferences, a manual update
 * check, and a check-in that logs in as the stored user and shows the server's answer in timed
 * dialogs. They all assume onCreate has already run; before that the statics are null.
 */
package com.galtefen.hy88;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局Application：保存应用上下文，共享的HTTP客户端（同一个cookie存储），版本信息、检查更新和签到
 */
public class Gl extends Application {
	/**
	 * Set once in onCreate; Ct() and every helper below go through it.
	 */
	private static Context context;
	private static PersistentCookieStore cookieStore;
	private static AsyncHttpClient asyncClient;
	private static SyncHttpClient syncClient;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 一个cookie存储，异步和同步客户端共用
		cookieStore = new PersistentCookieStore(context);
		// Both clients get the same store, so a cookie saved from a response to one is sent by the
		// other; for example, a login made with the async client also covers later sync calls.
		asyncClient = new AsyncHttpClient();
		asyncClient.setCookieStore(cookieStore);
		syncClient = new SyncHttpClient();
		syncClient.setCookieStore(cookieStore);
		// The image loader singleton has to be initialised before any display call, and doing it
		// here covers every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 应用上下文
	 */
	public static Context Ct() {
		return context;
	}

	/**
	 * 共享的异步客户端，cookie存在PersistentCookieStore里
	 */
	public static AsyncHttpClient sharedAsyncClient() {
		return asyncClient;
	}

	/**
	 * 共享的同步客户端（在工作线程里用），和异步客户端用同一个cookie存储
	 */
	public static SyncHttpClient sharedSyncClient() {
		return syncClient;
	}

	/**
	 * 当前版本号
	 */
	public static String getVersion() {
		try {
			// Reads versionName from this package's own PackageInfo; flags 0 asks for no extra
			// data. A failed lookup falls back to an empty string.
			return Ct().getPackageManager().getPackageInfo(Ct().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPreference(String key) {
		// Reads the app's default shared preferences, where a missing key gives an empty string.
		return PreferenceManager.getDefaultSharedPreferences(Ct()).getString(key, "");
	}

	/**
	 * 检查新版本
	 */
	public static void versionlayout() {
		// The listener is set just before forceUpdate so this check's status becomes a toast. It
		// clears itself on the first answer, so later checks don't reuse it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status, UpdateResponse updateInfo) {
				// 只对这次手动检查提示
				UmengUpdateAgent.setUpdateListener(null);
				// Any status other than these four shows nothing.
				switch (status) {
				case UpdateStatus.Yes: // 有更新
					Toast.makeText(Ct(), "发现新版本", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.No: // 没有更新
					Toast.makeText(Ct(), "已是最新版本", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.NoneWifi: // 没有wifi
					Toast.makeText(Ct(), "没有wifi连接，只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // 超时
					Toast.makeText(Ct(), "检查更新超时，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(Ct());
	}

	/**
	 * 发送签到请求
	 */
	public static void doCheckIn(final Activity activity) {
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		String userName = User.shareInstance().getPassport();
		String userPwd = User.shareInstance().getPassword();
		final String url;
		// An empty stored password picks the third-party login URL built from open_type and
		// open_id. Any other password picks the account login URL, with the username and password
		// in the query.
		if("".equals(userPwd))
			url = "http://www.portal.example/api/android/otherlogin.do?sec=YOUR_API_SECRET&ver=7&open_type="+User.shareInstance().getOpen_type()+"&open_id="+User.shareInstance().getOpen_id();
		else
			url = "http://www.portal.example/api/android/login.do?sec=YOUR_API_SECRET&ver=7&username="+userName+"&password="+userPwd;
		// Loading dialog: shown in onStart and dismissed in onFinish, which runs after onSuccess
		// or onFailure.
		final MyDialog requestDialog = new MyDialog(activity, 250, 130, R.layout.dialog_layout, R.style.Theme_dialog);
		
		httpClient.get(url, new JsonHttpResponseHandler(){ 
			
			@Override
			public void onStart() {
				super.onStart();
				requestDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A true state shows the nested info.info text in a 300x200 dialog for 4000
					// ms. A false state puts the top-level info (or an empty string) in the
					// failure text for 2000 ms.
					if(response.getBoolean("state")){
						JSONObject jsonObject=response.getJSONObject("info");
						if(jsonObject!=null){
							String info=jsonObject.getString("info");
							// Each dialog gets its own Timer, whose task dismisses the dialog
							// after the delay and then cancels the Timer so its thread ends.
							final Timer t = new Timer();
							final MyDialog dialog = new MyDialog(activity, 300, 200,R.layout.layout_dialog, R.style.Theme_dialog);
							TextView mMessage = (TextView) dialog.findViewById(R.id.message);
							mMessage.setText(info);
							dialog.show();
							t.schedule(new TimerTask() {
								@Override
								public void run() {
									dialog.dismiss();
									t.cancel();
								}
							}, 4000);
						}
					}else
					{
						final Timer t = new Timer();
						final MyDialog dialog = new MyDialog(activity, 120, 50,R.layout.layout_dialog, R.style.Theme_dialog);
						TextView mMessage = (TextView) dialog.findViewById(R.id.message);
						mMessage.setText("签到失败("+response.optString("info","")+")");
						dialog.show();
						t.schedule(new TimerTask() {
							@Override
							public void run() {
								dialog.dismiss();
								t.cancel();
							}
						}, 2000);
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends up here, and then no result dialog is
					// shown.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures reaching this overload get one fixed message dialog instead of the
				// timed ones.
				new CustomDialog.Builder(activity)
				.setMessage("签到失败，请检查网络！").show();
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
			}		
		});
	}
}
