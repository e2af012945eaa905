/*
 * Exercises the grid of NewContentFragment on LJNCopyMainActivity for a logged-in user. 签到积分 shows
 * its result in a dialog, and 刷新信息 switches to SearchIncludeFragment and reports the count. A
 * second refresh inside the refresh window is refused with a toast and no switch, and 供应信息 opens
 * WebViewActivity on a portal page with its title. After each switch away, the 首页 tab is tapped
 * and the grid looked up again, because the earlier GridView went with its fragment.
 */
package com.galtefen.ljn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.hy88.LJNCopyMainActivity;
import com.galtefen.hy88.R;
import com.galtefen.hy88.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** NewContentFragment's grid (check-in, refresh, the portal pages in the web view). */
@RunWith(RobolectricTestRunner.class)
public class NewContentTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.bindsCheckAllService();
	}

	/**
	 * Passes a freshly inflated cell view and uses the position as the row id too, so a handler
	 * that reads the view or the id gets values that match the position.
	 */
	static void clickCell(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Returns the text of the dialog's R.id.message view. It returns null when there is no dialog,
	 * when the dialog is not showing, or when it has no such view, so Ui.until can poll before a
	 * dialog appears.
	 */
	static String message(Dialog dialog) {
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void checkInRefreshAndPortalPages() throws Exception {
		LjnMainScreensTest.login("demo", "demo123");
		LJNCopyMainActivity main = Robolectric.buildActivity(LJNCopyMainActivity.class).setup().get();
		Ui.until(() -> main.findViewById(R.id.grid) != null);
		GridView grid = (GridView) main.findViewById(R.id.grid);

		clickCell(grid, 0); // 签到积分
		// The latest dialog may still be an earlier one, so the wait checks for the 签到 prefix
		// before the full text is asserted.
		Ui.until(() -> message(ShadowDialog.getLatestDialog()) != null && message(ShadowDialog.getLatestDialog()).startsWith("签到"));
		assertEquals("签到成功，获得5积分", message(ShadowDialog.getLatestDialog()));

		clickCell(grid, 1); // 刷新信息
		Ui.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchIncludeFragment
				&& "刷新了25条信息".equals(message(ShadowDialog.getLatestDialog())));

		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> main.findViewById(R.id.grid) != null);
		clickCell((GridView) main.findViewById(R.id.grid), 1); // 刷新信息 again, within the refresh window
		// The toast is already there right after the click, and the content stays on
		// SearchIncludeFragment.
		assertEquals(main.getString(R.string.refresh_toomuch), ShadowToast.getTextOfLatestToast());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchIncludeFragment);

		main.findViewById(R.id.home_ye).performClick();
		Ui.until(() -> main.findViewById(R.id.grid) != null);
		clickCell((GridView) main.findViewById(R.id.grid), 3); // 供应信息
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView_public);
		assertEquals("http://www.b2bportal.example/gongying/", shadowOf(view).getLastLoadedUrl());
		assertEquals("供应信息", ((TextView) web.findViewById(R.id.global_title)).getText().toString());
	}
}
