/*
 * Robolectric tests for the tab-based start path: SplashActivity leads to MainActivity, whose home
 * tab has a nine-tile grid and a banner loaded from StandInServer. The tests cover the check-in
 * and refresh tiles, the portal tiles opening WebViewActivity, the tabs, the 我的 tab's header and
 * rows logged in and out, the services started on first start, and leaving on a double Back. Each
 * test begins with a server reset and Device.bindsCheckAllService. Login goes through
 * LoginActivity with the demo account, and started activities are read from Robolectric's recorded
 * intents and built by hand where their contents matter.
 */
package com.galtefen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.MsgSummarizeActivity;
import com.galtefen.activity.MyAlbumActivity;
import com.galtefen.activity.MyShopActivity;
import com.galtefen.activity.SettingActivity;
import com.galtefen.activity.SkillsActivity;
import com.galtefen.activity.SplashActivity;
import com.galtefen.activity.SysmsgActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.activity.WebViewActivity;
import com.galtefen.fragment.HomeFragment;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.hy88.LJNAboutActivity;
import com.galtefen.hy88.R;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.services.DaemonService;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** The start (SplashActivity -> MainActivity), the home tab's tiles and banner, the tabs and the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		// Runs before every test; its effect is defined by Device.
		Device.bindsCheckAllService();
	}

	/**
	 * Logs in as demo through LoginActivity and waits on isFinishing, as HomePageTest.login does.
	 */
	private static void logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.write_account)).setText("demo");
		((TextView) login.findViewById(R.id.write_psw_login)).setText("demo123");
		login.findViewById(R.id.login_no).performClick();
		Ui.until(login::isFinishing);
	}

	private static String startedClass(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, unlike HomePageTest.started, which throws.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void tapTile(MainActivity main, int position) {
		GridView grid = main.findViewById(R.id.grid);
		// The tile is clicked with a null view and the position doubling as the id, so the grid's
		// handling must rely on the position.
		grid.performItemClick(null, position, position);
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
		// Returns null rather than "", so callers compare with "expected".equals(dialogMessage()).
		return message == null ? null : message.getText().toString();
	}

	private static ImageView bannerPicture(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The first ImageView child holding a BitmapDrawable is returned; null until one
			// exists.
			if (page instanceof ImageView && ((ImageView) page).getDrawable() instanceof BitmapDrawable) {
				return (ImageView) page;
			}
		}
		return null;
	}

	private static Object fragment(MainActivity main) {
		// The visible tab is the fragment in the R.id.content container.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void splashOpensTheHomeTabWithNineTilesAndTheServersBanner() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Splash finishes on its own; its started intent is then handed to MainActivity.
		Ui.until(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(fragment(main) instanceof HomeFragment);
		assertEquals(9, ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
		ViewGroup pager = main.findViewById(R.id.frag_banner_viewpager);
		Ui.until(() -> bannerPicture(pager) != null);
		// Three dots, one for each banner page.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.banner_dots_container)).getChildCount());

		bannerPicture(pager).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The banner's "ljn" extra must be one of the addresses in the server's image listing.
		assertTrue(StandInServer.get("http://api.portal.example/android/images/").contains(page.getStringExtra("ljn")));
	}

	@Test
	public void mainScreenStartWork() throws Exception {
		logIn();
		// Marks connected Wi-Fi as the active network, the first condition for the background
		// check to start.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clears isAutoCheck, so no choice about the background check has been recorded.
		RuntimeEnvironment.getApplication().getSharedPreferences("isAutoCheck", 0).edit().clear().commit();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Resets the static counter so the assertion below counts only this start.
		SplashActivity.OnAppStart = 0;

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.until(() -> true);
		assertEquals(1, SplashActivity.OnAppStart); // the update check ran, once per process
		// The first requested permission is external-storage write.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// first start on Wi-Fi, nothing chosen yet: the background check starts; the alarm broadcast starts the daemon
		assertEquals(AutoCheckAllIncludeService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(DaemonService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());

		// the user turned the background check off: it stays off
		RuntimeEnvironment.getApplication().getSharedPreferences("isAutoCheck", 0).edit()
				.putString("演示用户", "演示用户").putBoolean("1", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(again).getNextStartedService();
		// Passes when no service was started or when the started one is another service.
		assertFalse(service != null && AutoCheckAllIncludeService.class.getName().equals(service.getComponent().getClassName()));
	}

	@Test
	public void checkInOpensLoginOrShowsTheServersMessage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tile 0 is check-in; logged out, it starts LoginActivity.
		tapTile(main, 0);
		assertEquals(LoginActivity.class.getName(), startedClass(main));

		logIn();
		tapTile(main, 0);
		Ui.until(() -> "签到成功，获得5积分".equals(dialogMessage()));
		// the 我的 tab's sign-in button is the same check-in: the server has it already
		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> main.findViewById(R.id.sign_in) != null);
		main.findViewById(R.id.sign_in).performClick();
		Ui.until(() -> "今天已经签到过了".equals(dialogMessage()));
	}

	@Test
	public void refreshTileRefreshesOnTheIncludeTab() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapTile(main, 1);
		Ui.until(() -> fragment(main) instanceof SearchIncludeFragment);
		// The opaque ARGB colour 0xffff8030 marks the include tab's label as selected.
		assertEquals(0xffff8030, main.searchIn.getCurrentTextColor());
		Ui.until(() -> "刷新了25条信息".equals(dialogMessage()));
		// again within 10 s: the refresh is refused
		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> fragment(main) instanceof HomeFragment);
		tapTile(main, 1);
		assertEquals(main.getString(R.string.refresh_toomuch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portalTilesOpenTheWebViewWithPageAndTitle() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// pages and titles are parallel arrays for tiles 2 to 8, hence the i + 2 offset past
		// check-in (0) and refresh (1).
		String[] pages = {"http://m.portal.example/fabu.html", "http://m.portal.example/zuixinxinxi",
				"http://m.portal.example/caigou/", "http://m.portal.example/b2b/", "http://www.portal.example/huangyetong/",
				"http://t.portal.example/", "http://www.portal.example/help/"};
		String[] titles = {"发布信息", "供应信息", "采购信息", "企业名录", "VIP会员", "社区论坛", "帮助中心"};
		for (int i = 0; i < pages.length; i++) {
			tapTile(main, i + 2);
			Intent next = shadowOf(main).getNextStartedActivity();
			// Each started intent is built into a WebViewActivity whose title and last loaded URL
			// are checked.
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
			assertEquals(titles[i], ((TextView) web.findViewById(R.id.global_title)).getText().toString());
			assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.webView_public)).getLastLoadedUrl());
		}
		// the older name, with the extras its callers pass
		Intent old = new Intent(RuntimeEnvironment.getApplication(), com.galtefen.hy88.WebViewActivity.class)
				.putExtra("ljn", pages[6]).putExtra("title_name", titles[6]);
		// The older class, started with the extras "ljn" and "title_name", must show the same
		// title and page.
		Activity web = Robolectric.buildActivity(com.galtefen.hy88.WebViewActivity.class, old).setup().get();
		assertEquals(titles[6], ((TextView) web.findViewById(R.id.global_title)).getText().toString());
		assertEquals(pages[6], shadowOf((WebView) web.findViewById(R.id.webView_public)).getLastLoadedUrl());
	}

	@Test
	public void tabsOpenAndMyTabShowsTheUsersNameAndPoints() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the include tab starts LoginActivity instead of switching.
		main.findViewById(R.id.search_include).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> fragment(main) instanceof PersonalFragment);
		assertEquals("登录用户中心", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// Logged out, the points view is hidden and the name reads as a prompt to log in.
		assertFalse(main.findViewById(R.id.integral).isShown());

		logIn(); // the open 我的 tab takes the login: name and points from the server's answer
		assertEquals("演示用户", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertTrue(main.findViewById(R.id.integral).isShown());
		assertEquals("120积分", ((TextView) main.findViewById(R.id.integral)).getText().toString());
		// Switching away and back keeps the name and points shown after login.
		main.findViewById(R.id.search_include).performClick();
		Ui.until(() -> fragment(main) instanceof SearchIncludeFragment);
		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> fragment(main) instanceof PersonalFragment);
		assertEquals("演示用户", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("120积分", ((TextView) main.findViewById(R.id.integral)).getText().toString());
		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> fragment(main) instanceof HomeFragment);
	}

	@Test
	public void myTabHeaderAndRowsOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_hy).performClick();
		// The 我的 tab's list is awaited before any row is tapped.
		Ui.until(() -> main.findViewById(R.id.my_list) != null);
		ListView rows = main.findViewById(R.id.my_list);
		main.findViewById(R.id.head_photo).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		// Row 0 needs a login; row 7, the update check, works logged out and ends in the
		// up-to-date toast.
		rows.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		rows.performItemClick(null, 7, 7);
		Ui.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		logIn();
		main.findViewById(R.id.head_photo).performClick();
		assertEquals(UserInfoActivity.class.getName(), startedClass(main));
		// Once logged in, rows 0 to 6 start these screens in order.
		Class<?>[] screens = {MyShopActivity.class, SysmsgActivity.class, SkillsActivity.class, MyAlbumActivity.class,
				MsgSummarizeActivity.class, SettingActivity.class, LJNAboutActivity.class};
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), startedClass(main));
		}
	}

	@Test
	public void doubleBackLeaves() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The current security manager is kept and restored in finally.
		SecurityManager before = System.getSecurityManager();
		try {
			System.setSecurityManager(new SecurityManager() { // System.exit must not end the test run
				// Every other permission check passes, so only exit is blocked.
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			// A JVM that refuses to install a security manager throws
			// UnsupportedOperationException; the test is then skipped rather than failed.
			Assume.assumeNoException(e);
		}
		String exit = null;
		try {
			main.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Both the main looper's clock (3 s) and wall-clock time (2.1 s) move past two seconds
			// before the next press.
			shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(2100);
			// Clears toasts so the assertion below sees a toast shown by this press.
			ShadowToast.reset();
			main.dispatchKeyEvent(back); // a press more than 2 s later asks again
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// A third press within two seconds leaves: System.exit(0) reaches checkExit, and its
			// SecurityException carries "exit 0".
			main.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		// The activity must be finishing, and the exit code caught must be 0.
		assertTrue(main.isFinishing());
		assertEquals("exit 0", exit);
	}
}
