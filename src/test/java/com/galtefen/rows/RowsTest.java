/*
 * Tests each row of MainActivity's 我的 tab and the screen that row opens, along with the hy88 twin
 * screens checked beside them. Rows are named by position constants. openRow builds a fresh main
 * screen, taps the row and builds whatever activity the tap asked for, so each test follows the
 * path a user takes. Expected values come from StandInServer itself through serverInfo, and
 * StandInServer is reset before each test. Failures are forced from outside: a local HTTP server
 * set as the default proxy, an interceptor added to OkHttpClientManager's client, and share system
 * properties that tearDown clears.
 */
package com.galtefen.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.IncludeActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.MsgSummarizeActivity;
import com.galtefen.activity.SettingActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.hy88.LJNIncludeActivity;
import com.galtefen.hy88.LJNInfoIncludeActivity;
import com.galtefen.hy88.LJNMyShopActivity;
import com.galtefen.hy88.LJNSettingActivity;
import com.galtefen.hy88.LJNSkillsActivity;
import com.galtefen.hy88.LJNSystemMsgActivity;
import com.galtefen.hy88.R;
import com.galtefen.hy88.okhttp.OkHttpClientManager;
import com.galtefen.model.SysMessage;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The 我的 rows: each job from the 我的 tab of the main screen, as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {
	/**
	 * Positions of the rows in the 我的 list. VERSION starts no screen and is checked only through
	 * the toast it shows.
	 */
	private static final int SHOP = 0, MESSAGES = 1, TIPS = 2, ALBUMS = 3, STATISTICS = 4, SETTINGS = 5, ABOUT = 6, VERSION = 7;

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
	}

	@After
	public void tearDown() {
		// Share outcomes are chosen through these properties. Clearing both keeps a test that
		// fails midway from passing a cancel or error on to the next test.
		System.clearProperty("sharesdk.cancel");
		System.clearProperty("sharesdk.error");
	}

	/**
	 * Fills both fields, taps the button and waits for the login screen to finish, the same steps
	 * as LjnMainScreensTest.login.
	 */
	static void logIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.write_account)).setText(account);
		((EditText) login.findViewById(R.id.write_psw_login)).setText(password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(login::isFinishing);
	}

	/** The rows of the 我的 tab of a freshly started main screen. */
	static ListView myRows() throws Exception {
		// Each call builds a new MainActivity, so the rows reflect the current login. The list
		// exists only after the 我的 tab builds its content, hence the wait.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> main.findViewById(R.id.my_list) != null);
		return main.findViewById(R.id.my_list);
	}

	/** Taps a row and returns the screen it asks for (not yet opened). */
	static Intent tap(ListView rows, int position) {
		// Uses the position as the id as well. The intent is read from the activity hosting the
		// list and is null when the tap starts nothing.
		rows.performItemClick(null, position, position);
		return shadowOf((Activity) rows.getContext()).getNextStartedActivity();
	}

	/** Taps a row of the 我的 tab and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	static Activity openRow(int position) throws Exception {
		// Throws a NullPointerException for rows that start no activity, such as VERSION.
		Intent next = tap(myRows(), position);
		// Loads the target class by name, so any screen can be built with the tap's intent as its
		// starting intent.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static JSONObject serverInfo(String call) throws Exception {
		// Asks StandInServer directly for the answer to call and returns its info object, so
		// assertions follow whatever data the server holds.
		return new JSONObject(StandInServer.get("http://api.portal.example/android/" + call)).getJSONObject("info");
	}

	static String dialogText() {
		// Throws if no dialog has been shown or the latest one has no R.id.message view.
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		return message.getText().toString();
	}

	@Test
	public void settingsSwitchTheBackgroundCheckAndKeepTheEngines() throws Exception {
		logIn("demo", "demo123");
		Activity setting = openRow(SETTINGS);
		SharedPreferences autoCheck = setting.getSharedPreferences("isAutoCheck", 0);
		shadowOf(setting).clearStartedServices();
		// The switch's state lives in the isAutoCheck preferences under key 1. Turning it on
		// starts AutoCheckAllIncludeService, and turning it off stops it.
		setting.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals(AutoCheckAllIncludeService.class.getName(),
				shadowOf(setting).getNextStartedService().getComponent().getClassName());
		assertTrue(autoCheck.getBoolean("1", false));
		setting.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals(AutoCheckAllIncludeService.class.getName(),
				shadowOf(setting).getNextStoppedService().getComponent().getClassName());
		assertFalse(autoCheck.getBoolean("1", true));
		// switched off, it stays off at the next login on Wi-Fi
		shadowOf((ConnectivityManager) setting.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		shadowOf(setting).clearStartedServices();
		// With the switch off, logging in again on Wi-Fi must start no checker, so every service
		// started since the clear is checked.
		logIn("demo", "demo123");
		for (Intent started; (started = shadowOf(setting).getNextStartedService()) != null; ) {
			assertFalse(started.getComponent().getClassName().equals(AutoCheckAllIncludeService.class.getName()));
		}

		// The engine switches persist: a new SettingActivity shows this one checked and
		// setting_sm_switcher unchecked.
		setting.findViewById(R.id.setting_baidu_switcher).performClick();
		assertTrue(User.shareInstance().isBaiduOn());
		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CompoundButton) again.findViewById(R.id.setting_baidu_switcher)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.setting_sm_switcher)).isChecked());
	}

	@Test
	public void statisticsShowTheServersTotals() throws Exception {
		logIn("demo", "demo123");
		// The expected totals are read from StandInServer before the screen opens.
		JSONObject totals = serverInfo("newtotalmsg.do?uid=1");
		Activity summary = openRow(STATISTICS);
		assertEquals(MsgSummarizeActivity.class, summary.getClass());
		// The fields show 0 until the answer arrives, so the wait ends on the first nonzero total.
		Ui.until(() -> !text(summary, R.id.message_sum).equals("0"));
		assertEquals(totals.getString("zongshu"), text(summary, R.id.message_sum));
		assertEquals(totals.getString("zong_shoulushu"), text(summary, R.id.include_num));
		assertEquals(totals.getString("baidu_shoulushu"), text(summary, R.id.bd_num));

		// The twin screen shows the same totals, checked here through wei_shoulushu and
		// sogou_shoulushu.
		Activity twin = Robolectric.buildActivity(LJNInfoIncludeActivity.class).setup().get();
		Ui.until(() -> !text(twin, R.id.message_sum).equals("0"));
		assertEquals(totals.getString("wei_shoulushu"), text(twin, R.id.message_no_include));
		assertEquals(totals.getString("sogou_shoulushu"), text(twin, R.id.sg_num));

		// IncludeActivity and its B twin take the numbers UserInfoActivity fetched
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The published count is the total followed by 条; a total of 48, for example, is shown as
		// 48条.
		String published = totals.getString("zongshu") + "条";
		Ui.until(() -> text(info, R.id.tv_publish_infoNum).equals(published));
		info.findViewById(R.id.ll_include_info).performClick();
		// IncludeActivity is built from the intent that the tap records, which carries what
		// UserInfoActivity fetched.
		Intent counts = shadowOf(info).getNextStartedActivity();
		Activity include = Robolectric.buildActivity(IncludeActivity.class, counts).setup().get();
		assertEquals("共发布信息" + published, text(include, R.id.tv_publish_num));
		assertEquals("百度手机收录 " + totals.getString("mbaidu_shoulushu") + "条", text(include, R.id.tv_baidumb_includedNum));
		// the date shown is the query's, also when that was an earlier day
		long earlier = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		Activity before = Robolectric.buildActivity(IncludeActivity.class, new Intent().putExtra("queryTime", earlier)).setup().get();
		// The expected date is the yyyy-MM-dd form of queryTime in the default time zone, after
		// 更新于.
		assertEquals("更新于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(earlier)), text(before, R.id.tv_update_time));
		Activity include2 = Robolectric.buildActivity(LJNIncludeActivity.class, counts).setup().get();
		assertEquals("神马手机收录 " + totals.getString("mshenma_shoulushu") + "条", text(include2, R.id.tv_shenmamb_includedNum));
	}

	/** The totals answer with an HTTP error, then not at all: the loading dialog goes and the screen stays. */
	@Test
	public void statisticsSurviveAnErrorAnswerAndNoAnswer() throws Exception {
		logIn("demo", "demo123");
		// Binds an HTTP server to a free loopback port (port 0) that answers every request with
		// 503 and no body (length -1).
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		proxy.start();
		ProxySelector direct = ProxySelector.getDefault();
		// Sends requests that consult the default ProxySelector to this server; the earlier
		// selector is put back in finally.
		ProxySelector.setDefault(ProxySelector.of(proxy.getAddress()));
		try {
			// Pass 0 gets the 503. The server is stopped at the end of pass 0, so in pass 1
			// nothing is listening and the connection is refused. In both passes the loading
			// dialog must close and the total must stay 0.
			for (int answer = 0; answer < 2; answer++) {
				Activity summary = Robolectric.buildActivity(MsgSummarizeActivity.class).setup().get();
				// Picks the ProgressDialog shown last; reduce keeps the last element, and get
				// throws if none was shown.
				Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
				Ui.until(() -> !loading.isShowing());
				assertEquals("0", text(summary, R.id.message_sum));
				proxy.stop(0); // no answer the second time: the connection is refused
			}
		} finally {
			ProxySelector.setDefault(direct);
			proxy.stop(0);
		}
	}

	@Test
	public void theBStatisticsCloseTheirSpinnerWhenTheRequestFails() throws Exception {
		// Reaches the private mClient of the OkHttpClientManager instance by reflection so an
		// interceptor can be added to the client it holds.
		Field field = OkHttpClientManager.class.getDeclaredField("mClient");
		field.setAccessible(true);
		OkHttpClient client = (OkHttpClient) field.get(OkHttpClientManager.getInstance());
		// Makes every request through that client fail with an IOException before it reaches the
		// network. The interceptor is removed in finally so later tests get a working client.
		Interceptor offline = chain -> {
			throw new IOException("no network");
		};
		client.interceptors().add(offline);
		try {
			Robolectric.buildActivity(LJNInfoIncludeActivity.class).setup();
			Ui.until(() -> "请求数据失败，请重新再试！".equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			// Once the failure alert is up, no ProgressDialog may still be showing.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			}
		} finally {
			client.interceptors().remove(offline);
		}
	}

	@Test
	public void tipsLoadTheForumPage() throws Exception {
		Activity skills = openRow(TIPS);
		assertEquals("http://t.portal.example/bbs-56-1.html",
				shadowOf((WebView) skills.findViewById(R.id.webView_public)).getLastLoadedUrl());
		// a key other than Back (volume) is the system's: the screen, and the app, stay
		assertFalse(skills.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(skills.isFinishing());
		Activity twin = Robolectric.buildActivity(LJNSkillsActivity.class).setup().get();
		assertEquals("http://t.forum.example/bbs-56-1.html",
				shadowOf((WebView) twin.findViewById(R.id.webView_public)).getLastLoadedUrl());
		// The twin is checked through dispatchKeyEvent, the path a real key press takes to
		// onKeyDown.
		twin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(twin.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionOpensLinksAndChecksForUpdates() throws Exception {
		Activity about = openRow(ABOUT);
		assertEquals("1.0", text(about, R.id.version));
		about.findViewById(R.id.weiboLayout).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://weibo.com/sampledirectory", link.getDataString());
		// The update check shows a toast once its answer arrives, so the test waits before reading
		// the text.
		about.findViewById(R.id.versionLayout).performClick();
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// The toast is reset so the wait below can only be met by the toast that the VERSION row
		// shows.
		ShadowToast.reset();
		tap(myRows(), VERSION);
		Ui.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shopShowsTheShopPageOrTheNoShopPanel() throws Exception {
		logIn("demo", "demo123");
		// demo has a shop: its page is the url from cominfo.do for uid 1, and the no-shop panel
		// stays hidden.
		Activity shop = openRow(SHOP);
		WebView page = shop.findViewById(R.id.myshopWebView);
		Ui.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(serverInfo("cominfo.do?uid=1").getString("url"), shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, shop.findViewById(R.id.noshop).getVisibility());

		// The second account has no shop, so the twin shop screen shows the panel once its answer
		// arrives.
		logIn("13900139000", "test123");
		Activity none = Robolectric.buildActivity(LJNMyShopActivity.class).setup().get();
		Ui.until(() -> none.findViewById(R.id.noshop).getVisibility() == View.VISIBLE);

		// 赵六 (second.json) has no avatar: his 我的 tab keeps the default one, and the shop row opens the no-shop panel
		StandInServer.reset("second.json");
		logIn("13500135000", "zhao666");
		Activity main = (Activity) myRows().getContext();
		assertEquals("赵六", text(main, R.id.user_name));
		assertEquals("40积分", text(main, R.id.integral));
		// The avatar is checked by the resource it was made from, R.drawable.leftuser.
		assertEquals(R.drawable.leftuser, shadowOf(((ImageView) main.findViewById(R.id.head_photo)).getDrawable()).getCreatedFromResId());
		Activity noShop = openRow(SHOP);
		Ui.until(() -> noShop.findViewById(R.id.noshop).getVisibility() == View.VISIBLE);
	}

	@Test
	public void systemMessagesListTheServersMessagesAndTheUnreadCount() throws Exception {
		logIn("demo", "demo123");
		// Counts the server's messages whose isread is 0; flags 0, 1, 0 would give 未读消息 2 条.
		JSONArray sent = new JSONObject(StandInServer.get("http://api.portal.example/android/syslist.do?uid=1")).getJSONArray("info");
		int count = 0;
		for (int i = 0; i < sent.length(); i++) {
			count += sent.getJSONObject(i).getInt("isread") == 0 ? 1 : 0;
		}
		String unread = "未读消息 " + count + " 条";
		Activity messages = openRow(MESSAGES);
		// The unread text can sit in any TextView of the window, so the whole view tree is
		// searched with shows.
		Ui.until(() -> shows(messages.getWindow().getDecorView(), unread));
		ListView list = (ListView) find(messages.getWindow().getDecorView(), ListView.class);
		// The first message is adapter item 1, so position 0 holds something other than a message.
		assertEquals(sent.getJSONObject(0).getString("title"), ((SysMessage) list.getAdapter().getItem(1)).title);

		Activity twin = Robolectric.buildActivity(LJNSystemMsgActivity.class).setup().get();
		Ui.until(() -> shows(twin.getWindow().getDecorView(), unread));
	}

	@Test
	public void shareTheAppEarnsPointsOnceADay() throws Exception {
		// The first share of the day adds 5 points, taking demo from 120 to 125 on the server. A
		// second share gets the once-a-day notice instead.
		logIn("demo", "demo123");
		Activity summary = openRow(STATISTICS);
		ShadowToast.reset();
		summary.findViewById(R.id.share_img).performClick();
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("恭喜您获得了5积分！", ShadowToast.getTextOfLatestToast());
		assertEquals("125", serverInfo("login.do?username=demo&password=demo123&isfirst=1").getString("jifen"));
		ShadowToast.reset();
		summary.findViewById(R.id.share_img).performClick();
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("只有每天的第一次分享才可以送积分噢", ShadowToast.getTextOfLatestToast());
	}

	// ---- the rules the jobs rest on

	@Test
	public void loggedOutTheRowsThatNeedALoginOpenTheLoginScreen() throws Exception {
		ListView rows = myRows();
		// TIPS, ABOUT and VERSION are left out; the tests for TIPS and ABOUT open those rows
		// without logging in.
		for (int row : new int[] {SHOP, MESSAGES, ALBUMS, STATISTICS, SETTINGS}) {
			assertEquals("row " + row, LoginActivity.class.getName(), tap(rows, row).getComponent().getClassName());
		}
	}

	@Test
	public void backgroundCheckNeedsALoginAndOnTheBTwinWifi() throws Exception {
		Activity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Logged out, the switch brings up the login prompt and stays unchecked.
		loggedOut.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals("您还没有登录，请先去登录。", dialogText());
		assertFalse(((CompoundButton) loggedOut.findViewById(R.id.setting_seekInBackground_switch)).isChecked());

		logIn("demo", "demo123");
		Activity twin = Robolectric.buildActivity(LJNSettingActivity.class).setup().get();
		shadowOf(twin).clearStartedServices();
		// With no Wi-Fi set, the twin refuses with the data-saving message and starts nothing.
		// Once Wi-Fi is active, the same tap starts the checker and stores true under key 1.
		twin.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals("为了节省您的流量，在非wifi状态下，不可以开启后台查收录。", dialogText());
		assertEquals(null, shadowOf(twin).getNextStartedService());
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		twin.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals(AutoCheckAllIncludeService.class.getName(),
				shadowOf(twin).getNextStartedService().getComponent().getClassName());
		assertTrue(twin.getSharedPreferences("isAutoCheck", 0).getBoolean("1", false));
	}

	@Test
	public void aCancelledOrFailedShareSaysSoOnTheBTitleBar() throws Exception {
		logIn("demo", "demo123");
		Activity twin = Robolectric.buildActivity(LJNInfoIncludeActivity.class).setup().get();
		// First a cancelled share, then a failed one; neither earns points, so demo stays at 120.
		System.setProperty("sharesdk.cancel", "true");
		twin.findViewById(R.id.share_img).performClick();
		Ui.until(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));
		System.clearProperty("sharesdk.cancel");
		System.setProperty("sharesdk.error", "true");
		twin.findViewById(R.id.share_img).performClick();
		Ui.until(() -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("120", serverInfo("login.do?username=demo&password=demo123&isfirst=1").getString("jifen"));
	}

	/**
	 * Depth-first search that returns the first view of the given type in child order, the
	 * starting view included, or null if none is found. For a view that is not a group, the
	 * instanceof test in the loop condition ends the loop at once.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Walks the tree the same way as find, but matches any TextView whose whole text equals text.
	 * Buttons and EditTexts count too, since they extend TextView.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
