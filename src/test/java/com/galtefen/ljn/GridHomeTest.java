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
import com.galtefen.hy88.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the old grid home (activity/HomeFragment), hosted in MainActivity, whose tab its 浏览记录 cell opens. */
@RunWith(RobolectricTestRunner.class)
public class GridHomeTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.bindsCheckAllService();
	}

	static MainActivity hostGridHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new HomeFragment()).commitNow();
		return main;
	}

	static String cellText(GridView grid, int position, int id) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	static String nextScreen(MainActivity main, GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridOpensItsScreensAndShowsTheUnreadCount() throws Exception {
		MainActivity main = hostGridHome();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(LoginActivity.class.getName(), nextScreen(main, grid, 0)); // 登录
		assertEquals(LoginActivity.class.getName(), nextScreen(main, grid, 5)); // 系统消息, logged out

		LjnMainScreensTest.login("demo", "demo123");
		MainActivity home = hostGridHome();
		GridView cells = (GridView) home.findViewById(R.id.gridview);
		Ui.until(() -> cellText(cells, 5, R.id.detail_title).equals("您有3条未读消息"));
		assertEquals("演示用户", cellText(cells, 0, R.id.btn));
		assertEquals(UserInfoActivity.class.getName(), nextScreen(home, cells, 0));
		assertEquals(MyShopActivity.class.getName(), nextScreen(home, cells, 4));
		assertEquals(SysmsgActivity.class.getName(), nextScreen(home, cells, 5));

		cells.performItemClick(null, 2, 0); // 浏览记录: MainActivity's 收录 tab
		Ui.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchIncludeFragment);
	}

	@Test
	public void gridRefreshIsRefusedWithinTheHourOfARefresh() throws Exception {
		LjnMainScreensTest.login("demo", "demo123");
		MainActivity main = hostGridHome();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 0); // 浏览记录
		Ui.until(() -> main.findViewById(R.id.oneKeyRefresh) != null);
		main.findViewById(R.id.oneKeyRefresh).performClick(); // 一键刷新 there

		MainActivity home = hostGridHome();
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 3, 0); // 刷新信息
		assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
