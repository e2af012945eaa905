/*
 * Robolectric tests for HomePageActivity with its sliding menu, plus the static helpers that
 * FragmentsTest imports. The helpers log in through LoginActivity, open the home screen, tap a
 * menu row, read texts, titles, dialogs and started activities, and call the app's API on
 * StandInServer. Every test begins with setUp's server reset and Device.freshListings; most log in
 * before opening the screen. The tests cover menu rows and Back handling, the two title-bar
 * pop-ups, the listing page with paging, refresh and index checks, the empty list, and the
 * check-all and refresh limits.
 */
package com.galtefen.sliding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MessageshowIncluded;
import com.galtefen.hy88.R;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;

import org.json.JSONObject;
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

/** The sliding-menu main screen, started directly. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Before
	public void setUp() throws Exception {
		// The server is reset before each test, so counts such as the 25 listings and the indexed
		// totals start from the same data.
		StandInServer.reset();
		Device.freshListings();
	}

	static void login() throws Exception {
		login("demo", "demo123");
	}

	static void login(String account, String password) throws Exception {
		// Fills account and password, taps the login button, then waits on
		// LoginActivity.isFinishing, which these tests take as the end of the login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.write_account)).setText(account);
		((EditText) login.findViewById(R.id.write_psw_login)).setText(password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(login::isFinishing);
	}

	static HomePageActivity open() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The condition is already true, so this call adds only what Ui.until itself does before
		// checking it.
		Ui.until(() -> true);
		return home;
	}

	static void wifi() {
		// Sets a connected Wi-Fi network as active; the settings, listing-check and check-all
		// tests call it before logging in.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static String title(HomePageActivity home) {
		return text(home, R.id.tv_title);
	}

	static String started(Activity screen) {
		// Consumes the next started intent; it throws when nothing was started, so callers use it
		// only where an activity must have started.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** What the stand-in server answers to a call of the app's API. */
	static JSONObject get(String call) {
		try {
			// Prefixes the app's API base, e.g. get("newtotalmsg.do?uid=1"); any failure, request
			// or JSON parse, becomes an AssertionError, so the lambdas passed to Ui.until need no
			// checked exceptions.
			return new JSONObject(StandInServer.get("http://www.portal.example/api/android/" + call));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the menu and taps one of its rows. */
	static void row(HomePageActivity home, int row) throws Exception {
		// leftlayout opens the menu, then the row is tapped; waiting for the menu to close means
		// the row's page has taken over before callers read it.
		home.findViewById(R.id.leftlayout).performClick();
		home.findViewById(row).performClick();
		Ui.until(() -> !home.getSlidingMenu().isMenuShowing());
	}

	static void back(HomePageActivity home) {
		// Only ACTION_DOWN is sent; idling the main looper runs posted work such as toasts and
		// page switches before the caller asserts.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The menu opens and closes, each row shows its page and title, Back goes home, twice more leaves. */
	@Test
	public void menuRowsShowTheirPagesAndBackLeaves() throws Exception {
		login();
		HomePageActivity home = open();
		assertEquals("首页", title(home));
		// rows and titles are parallel arrays: the row at index i must show the title at index i.
		int[] rows = { R.id.headlayout, R.id.MyMessageLayout, R.id.MyshopLayout, R.id.systemMessageLayout, R.id.myPhoto,
				R.id.message_include, R.id.skillLayout, R.id.setUpLayout, R.id.aboutourLayout, R.id.homepageLayout };
		String[] titles = { "个人信息", "我的信息", "我的商铺", "系统消息", "我的相册", "信息统计", "发布技巧", "设置", "关于", "首页" };
		for (int i = 0; i < rows.length; i++) {
			row(home, rows[i]);
			assertEquals(titles[i], title(home));
		}
		// The same leftlayout button toggles the menu: the first click shows it, the second hides
		// it.
		home.findViewById(R.id.leftlayout).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.leftlayout).performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		row(home, R.id.aboutourLayout);
		// From a menu page, Back returns to the home page; on the home page the first Back only
		// shows the toast and the second finishes.
		back(home);
		assertEquals("首页", title(home));
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog or message view gives "" rather than null, so startsWith checks can run
		// before any dialog appears.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	static View popupRow(HomePageActivity home, int button, int row) {
		home.findViewById(button).performClick();
		// Looks up the row in the content view of the latest PopupWindow, which must be showing
		// after the button click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(row);
	}

	/** The "+" pop-up: log in when logged out; check-in, refresh and the check of all when logged in. */
	@Test
	public void plusPopupChecksInRefreshesAndChecks() throws Exception {
		HomePageActivity home = open();
		// Logged out, the check-in row starts LoginActivity instead of checking in.
		popupRow(home, R.id.imgbtn_right, R.id.rl_sign).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));

		// The login happens while this home screen is already open, and the same screen then
		// checks in.
		login();
		popupRow(home, R.id.imgbtn_right, R.id.rl_sign).performClick();
		Ui.until(() -> dialogText().startsWith("签到成功"));

		popupRow(home, R.id.imgbtn_right, R.id.rl_refresh).performClick();
		// Refresh also switches to the my-listings page, so the title and the dialog are awaited
		// together.
		Ui.until(() -> "我的信息".equals(title(home)) && dialogText().startsWith("刷新了25条"));

		popupRow(home, R.id.imgbtn_right, R.id.rl_inquiry).performClick();
		Ui.until(() -> dialogText().startsWith("查询完毕:共查询20条信息"));
	}

	/** The dots pop-up: settings (engine and background-check switches), about, log out, then log in. */
	@Test
	public void dotsPopupSettingsAboutLogoutLogin() throws Exception {
		wifi();
		login();
		HomePageActivity home = open();
		popupRow(home, R.id.btn_right, R.id.rl_setup).performClick();
		Ui.until(() -> "设置".equals(title(home)));
		// The switch is checked against the value it had before the tap, so the test holds
		// whatever state User starts in.
		boolean baidu = User.shareInstance().isBaiduOn();
		home.findViewById(R.id.setting_baidu_switcher).performClick();
		assertEquals(!baidu, User.shareInstance().isBaiduOn());
		// Clears recorded services so the next started service is the one this switch starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		home.findViewById(R.id.setting_seekInBackground_switch).performClick();
		assertEquals(AutoCheckAllIncludeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(home.getSharedPreferences("isAutoCheck", 0).getBoolean("1", false));

		popupRow(home, R.id.btn_right, R.id.rl_about).performClick();
		Ui.until(() -> "关于".equals(title(home)));

		// Logged in, the row reads 注销; after logout the same row reads 登录 and starts
		// LoginActivity.
		View out = popupRow(home, R.id.btn_right, R.id.rl_out);
		assertEquals("注销", ((TextView) out.findViewById(R.id.tv_login_logout)).getText().toString());
		out.performClick();
		Ui.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), started(home));
		assertFalse(User.shareInstance().isLogined());
		assertEquals("首页", title(home));
		out = popupRow(home, R.id.btn_right, R.id.rl_out);
		assertEquals("登录", ((TextView) out.findViewById(R.id.tv_login_logout)).getText().toString());
		out.performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
	}

	static void swipe(View view, int fromY, int toY) {
		// All events share one timestamp at x=100; the ten MOVE steps go in straight-line steps,
		// e.g. from 600 to 100: 550, 500, … 100, then UP at toY.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** How many of demo's listings the server holds as indexed. */
	static int indexed() {
		// optInt gives 0 when the key is missing, so a wait on this count keeps going instead of
		// throwing.
		return get("newtotalmsg.do?uid=1").optJSONObject("info").optInt("zong_shoulushu");
	}

	/** My listings: pages, refresh, the check of one with its result page, the check of all. */
	@Test
	public void myMessagesPageRefreshCheckOneAndAll() throws Exception {
		wifi();
		login();
		HomePageActivity home = open();
		ListView list = messages(home);
		// The first page holds 20 listings; children are awaited so later row lookups find
		// laid-out views.
		Ui.until(() -> list.getCount() == 20 && list.getChildCount() > 0);
		// Scrolls to the last row of the first page, then swipes refresh_view up from y=600 to
		// y=100 to load the next page, bringing the count to 25.
		list.setSelection(19);
		Ui.until(() -> list.getLastVisiblePosition() == 19);
		swipe(home.findViewById(R.id.refresh_view), 600, 100);
		Ui.until(() -> list.getCount() == 25);

		home.findViewById(R.id.oneKeyRefresh).performClick();
		Ui.until(() -> dialogText().startsWith("刷新了25条"));

		list.setSelection(0);
		Ui.until(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		// includLayout in the first row checks that one listing; the server's indexed count must
		// reach 13 before the dialog's first item is chosen.
		list.getChildAt(0).findViewById(R.id.includLayout).performClick();
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Ui.until(() -> indexed() == 13);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 starts MessageshowIncluded; its intent is used to build that activity by hand.
		Activity page = Robolectric.buildActivity(MessageshowIncluded.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Only the part of the URL before the first "&" is compared.
		assertEquals("http://www.baidu.com/s?wd=www.portal.example/info/10025.html",
				shadowOf((WebView) page.findViewById(R.id.MessageWebView)).getLastLoadedUrl().split("&")[0]);

		home.findViewById(R.id.oneKeyIncluded).performClick();
		// 25 listings checked: 20 indexed, 5 not; the server's indexed count must then read 20.
		Ui.until(() -> dialogText().startsWith("查询完毕:共查询25条信息,收录20条,未收录5条"));
		Ui.until(() -> indexed() == 20);
	}

	static ListView messages(HomePageActivity home) throws Exception {
		row(home, R.id.MyMessageLayout);
		// content_view is created by the page after the row is tapped, so it is awaited before
		// being returned.
		Ui.until(() -> home.findViewById(R.id.content_view) != null);
		return home.findViewById(R.id.content_view);
	}

	/** A member with no listings sees the empty-list view. */
	@Test
	public void noListingsShowTheEmptyView() throws Exception {
		// This account holds no listings on the server.
		login("13900139000", "test123");
		HomePageActivity home = open();
		messages(home);
		Ui.until(() -> home.findViewById(R.id.null_messagetextView).getVisibility() == View.VISIBLE);
	}

	static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message through the shadow; "" when no alert dialog has been shown.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** My listings with the first page that the page loaded after the login. */
	static void loaded(HomePageActivity home) throws Exception {
		ListView list = messages(home);
		// Waits until User.logingnum is 0 and the first page of 20 listings is on screen.
		Ui.until(() -> User.logingnum == 0 && list.getCount() == 20 && list.getChildCount() > 0);
	}

	/** The check of all: a total that the pages do not match is refused and the button works again; a stale total is fetched anew first. */
	@Test
	public void checkAllWithWrongOrStaleTotal() throws Exception {
		wifi();
		login();
		HomePageActivity home = open();
		SharedPreferences counts = home.getSharedPreferences("msgNum", 0);
		// A fresh stored total of 30 does not match what the pages load, so check-all must be
		// refused with an alert and the button left clickable.
		counts.edit().putInt("totalMsg", 30).putLong("queryTime", System.currentTimeMillis()).commit();
		loaded(home);
		home.findViewById(R.id.oneKeyIncluded).performClick();
		Ui.until(() -> alertText().startsWith("请求数据失败"));
		assertTrue(home.findViewById(R.id.oneKeyIncluded).isClickable());

		// A total stored 400000 ms (6 min 40 s) ago is treated as stale and fetched again, so the
		// check then covers all 25; the trip to about and back reloads the list.
		counts.edit().putInt("totalMsg", 20).putLong("queryTime", System.currentTimeMillis() - 400000).commit();
		row(home, R.id.aboutourLayout);
		loaded(home);
		home.findViewById(R.id.oneKeyIncluded).performClick();
		Ui.until(() -> dialogText().startsWith("查询完毕:共查询25条信息"));
	}

	/** The refresh rule: once an hour; a second refresh within it is refused. */
	@Test
	public void secondRefreshWithinTheHourIsRefused() throws Exception {
		login();
		HomePageActivity home = open();
		messages(home);
		home.findViewById(R.id.oneKeyRefresh).performClick();
		Ui.until(() -> dialogText().startsWith("刷新了25条"));
		// The second refresh within the hour is refused at once with a toast; there is no wait.
		home.findViewById(R.id.oneKeyRefresh).performClick();
		assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
