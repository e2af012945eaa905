/*
 * Covers the two main screens as a user taps their three tabs. LJNCopyMainActivity swaps fragments
 * in R.id.content, while LJNMainActivity turns the pages of its turn pager. The class also holds
 * helpers that other test classes reuse: login drives LoginActivity like a user, onWifi makes the
 * shadow ConnectivityManager report a connected Wi-Fi network, and startedService drains the
 * application's queue of started services. Every test resets StandInServer first, and a tab label
 * coloured 0xffff8030 marks the selected tab.
 */
package com.galtefen.ljn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.LJNMainActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.SettingActivity;
import com.galtefen.fragment.NewContentFragment;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.hy88.LJNCopyMainActivity;
import com.galtefen.hy88.R;
import com.galtefen.services.AutoCheckAllIncludeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The two LJN main screens (tabs, the 收录 tab for a logged-out user, their start work). */
@RunWith(RobolectricTestRunner.class)
public class LjnMainScreensTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.bindsCheckAllService();
	}

	/** Logs in through the login screen, as a user would. */
	static void login(String account, String password) throws Exception {
		// Fills both fields and taps the login button, then waits for the login screen to be
		// finishing. That is how the callers tell the session is in place before they build the
		// next screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.write_account)).setText(account);
		((EditText) login.findViewById(R.id.write_psw_login)).setText(password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(login::isFinishing);
	}

	/**
	 * Installs an active network on the shadow ConnectivityManager: connected, type Wi-Fi, subtype
	 * 0, available. Code that asks for the active network afterwards sees Wi-Fi.
	 */
	static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Pops started-service intents until one matches or the queue runs out, which returns null and
	 * ends the loop. The match and every intent before it are consumed, so a later call looks only
	 * at starts that came after.
	 */
	static boolean startedService(Class<?> service) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whichever fragment currently occupies R.id.content, or null if none has been added.
	 */
	private static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Reads the tab label's current text colour, which the tests compare with 0xffff8030, the
	 * colour of the selected tab.
	 */
	private static int color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void loggedOutTabsSwitchAndTheIncludeTabAsksToLogIn() throws Exception {
		LJNCopyMainActivity main = Robolectric.buildActivity(LJNCopyMainActivity.class).setup().get();
		// The first fragment is added after setup returns, so the test waits for it.
		Ui.until(() -> shown(main) instanceof NewContentFragment);

		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> shown(main) instanceof PersonalFragment);
		assertEquals(0xffff8030, color(main, R.id.my_hy));

		main.findViewById(R.id.search_include).performClick();
		// Logged out, the 收录 tab starts LoginActivity instead of switching the content.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> shown(main) instanceof NewContentFragment);
		assertEquals(0xffff8030, color(main, R.id.home_ye));
		((GridView) main.findViewById(R.id.grid)).performItemClick(null, 0, 0); // 签到积分
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		LJNMainActivity pager = Robolectric.buildActivity(LJNMainActivity.class).setup().get();
		pager.findViewById(R.id.search_include).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		// On the pager screen the same tap leaves the pager on page 0.
		assertEquals(0, pager.turn.getCurrentItem());
	}

	@Test
	public void pagerMainStartsTheCheckerAndItsTabsTurnThePages() throws Exception {
		onWifi();
		login("demo", "demo123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_seekInBackground_switch).performClick(); // 后台自动检测: on
		// The switch stores the setting, and the services started so far are cleared so the check
		// below sees only what LJNMainActivity's own start launches.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		LJNMainActivity main = Robolectric.buildActivity(LJNMainActivity.class).setup().get();
		assertTrue(startedService(AutoCheckAllIncludeService.class));

		main.findViewById(R.id.search_include).performClick();
		Ui.until(() -> main.turn.getCurrentItem() == 1);
		// fList holds the pager's fragments by page, so page 1's view holds the 收录 listings, which
		// number 20 once loaded.
		ListView listings = (ListView) main.fList.get(1).getView().findViewById(R.id.content_view);
		Ui.until(() -> listings.getAdapter().getCount() == 20);
		assertEquals(0xffff8030, color(main, R.id.search_include));

		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> main.turn.getCurrentItem() == 2 && color(main, R.id.my_hy) == 0xffff8030);
		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> main.turn.getCurrentItem() == 0 && color(main, R.id.home_ye) == 0xffff8030);

		GridView grid = (GridView) main.fList.get(0).getView().findViewById(R.id.grid);
		// On this host the grid's cell 1 is 刷新信息, and it turns the pager to the 收录 page instead of
		// swapping a fragment.
		grid.performItemClick(null, 1, 1); // 刷新信息 on this host: the 收录 page
		Ui.until(() -> main.turn.getCurrentItem() == 1);
	}
}
