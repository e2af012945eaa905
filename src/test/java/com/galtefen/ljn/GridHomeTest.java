/*
 * Drives the grid home, a HomeFragment placed in MainActivity's R.id.content, under Robolectric.
 * Each test resets StandInServer, hosts a fresh grid and taps cells by position. It then checks
 * which activity was started, which fragment replaced the grid, or which toast appeared. Logged-in
 * tests call LjnMainScreensTest.login before hosting the grid, so the grid is built with that
 * session in place. The helpers are used in a fixed order: host the grid, read or tap a cell, then
 * read the intent recorded on the host's shadow.
 */
package com.galtefen.ljn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.HomeFragment;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.MyShopActivity;
import com.galtefen.activity.SysmsgActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

/** The old grid home (activity/HomeFragment), hosted in MainActivity, whose tab its 浏览记录 cell opens. */
@RunWith(RobolectricTestRunner.class)
public class GridHomeTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.bindsCheckAllService();
	}

	/**
	 * Runs MainActivity through its whole start-up, then swaps a new HomeFragment into
	 * R.id.content with commitNow. This puts the grid view in place before the method returns; a
	 * plain commit could leave findViewById(R.id.gridview) null for the caller.
	 */
	static MainActivity hostGridHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new HomeFragment()).commitNow();
		return main;
	}

	/**
	 * Inflates a fresh view for the cell through the adapter, with no convertView, instead of
	 * reading an on-screen child, so it works before the GridView has laid out its children. The
	 * id must name a TextView inside the cell layout, or the cast fails.
	 */
	static String cellText(GridView grid, int position, int id) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the cell with a freshly inflated view and reads the next intent recorded on main's
	 * shadow. Reading consumes that intent, so each call sees only the screen its own click
	 * started. If the click started nothing, the call fails with a NullPointerException.
	 */
	static String nextScreen(MainActivity main, GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridOpensItsScreensAndShowsTheUnreadCount() throws Exception {
		MainActivity main = hostGridHome();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(LoginActivity.class.getName(), nextScreen(main, grid, 0)); // 登录
		// Logged out, position 5 leads to the login screen rather than to the message screen it
		// opens after login.
		assertEquals(LoginActivity.class.getName(), nextScreen(main, grid, 5)); // 系统消息, logged out

		LjnMainScreensTest.login("demo", "demo123");
		// A new host is built after login so the grid reflects the logged-in state.
		MainActivity home = hostGridHome();
		GridView cells = (GridView) home.findViewById(R.id.gridview);
		// The unread text arrives after the grid is built, so the test waits for it instead of
		// asserting at once.
		Ui.until(() -> cellText(cells, 5, R.id.detail_title).equals("您有3条未读消息"));
		assertEquals("演示用户", cellText(cells, 0, R.id.btn));
		assertEquals(UserInfoActivity.class.getName(), nextScreen(home, cells, 0));
		assertEquals(MyShopActivity.class.getName(), nextScreen(home, cells, 4));
		assertEquals(SysmsgActivity.class.getName(), nextScreen(home, cells, 5));

		// Passes a null view; the result is checked as a fragment swap inside the same activity,
		// not as a started intent.
		cells.performItemClick(null, 2, 0); // 浏览记录: MainActivity's 收录 tab
		Ui.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchIncludeFragment);
	}

	/** 签到 and 刷新信息, then the user leaves the grid before the answers: they are dropped, the app goes on. */
	@Test
	public void answersAfterLeavingTheGridAreDropped() throws Exception {
		LjnMainScreensTest.login("demo", "demo123");
		MainActivity main = hostGridHome();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(null, 1, 0); // 签到
		grid.performItemClick(null, 3, 0); // 刷新信息
		main.findViewById(R.id.my_hy).performClick(); // 我的 tab: the grid goes
		ThreadPoolExecutor requests = (ThreadPoolExecutor) Gl.sharedAsyncClient().getThreadPool();
		// Waits until the server shows both effects (a refresh date on the first listing and 125
		// points) and the shared client's pool has no running task, so both answers have come back
		// after the grid was replaced by the 我的 tab.
		Ui.until(() -> answered() && requests.getActiveCount() == 0);
		// Gives Ui.until one more pass with a condition that is always true; the test only
		// requires that the late callbacks throw nothing.
		Ui.until(() -> true); // the answers' callbacks run, and break nothing
	}

	/**
	 * Reads the server's own state to tell that both requests landed: a non-null refreshdate on
	 * the first listing of page 1 for uid 1 shows the refresh. 125 points at login shows the
	 * check-in, 5 above the 120 that RowsTest sees when no points were earned. JSON exceptions are
	 * rethrown unchecked, so answered() needs no throws clause when called from a lambda.
	 */
	private static boolean answered() {
		try {
			JSONObject listing = new JSONObject(StandInServer.get("http://api.portal.example/android/newlist.do?uid=1&page=1"))
					.getJSONArray("info").getJSONObject(0);
			return !listing.isNull("refreshdate") && new JSONObject(StandInServer.get(
					"http://api.portal.example/android/login.do?username=demo&password=demo123&isfirst=1")).getJSONObject("info").getInt("jifen") == 125;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void gridRefreshIsRefusedWithinTheHourOfARefresh() throws Exception {
		LjnMainScreensTest.login("demo", "demo123");
		MainActivity main = hostGridHome();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 0); // 浏览记录
		// The 收录 fragment builds its views after the tab switch, so the button is looked up only
		// once it exists.
		Ui.until(() -> main.findViewById(R.id.oneKeyRefresh) != null);
		main.findViewById(R.id.oneKeyRefresh).performClick(); // 一键刷新 there

		// The 一键刷新 on the 收录 tab counts as a refresh for the grid too. A freshly hosted grid's
		// 刷新信息 is refused, and the toast is asserted right after the click, with no wait.
		MainActivity home = hostGridHome();
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 3, 0); // 刷新信息
		assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
