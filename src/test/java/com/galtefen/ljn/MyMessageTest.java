/*
 * Walks the message path from end to end. After login, LJNMyMessageActivity loads 20 listings, and
 * tapping the first opens LJNMessageDetailActivity on that listing's mobile page. The detail's 查收录
 * menu then opens LJNMessageInclude on a search-results page for the listing's address. Each
 * started intent is passed to buildActivity by hand, because Robolectric records started
 * activities but does not launch them. Both web screens must ignore a volume key, and the detail
 * must survive its page finishing after it was destroyed.
 */
package com.galtefen.ljn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.hy88.LJNMessageDetailActivity;
import com.galtefen.hy88.LJNMessageInclude;
import com.galtefen.hy88.LJNMyMessageActivity;
import com.galtefen.hy88.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** LJNMyMessageActivity's listings, a row's detail, and the detail's result page. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.bindsCheckAllService();
	}

	@Test
	public void listingsDetailAndResultPage() throws Exception {
		LjnMainScreensTest.login("demo", "demo123");
		LJNMyMessageActivity mine = Robolectric.buildActivity(LJNMyMessageActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_msg_list);
		// The list fills after setup; populateItems then lays out the rows so getChildAt(0) is not
		// null.
		Ui.until(() -> list.getAdapter().getCount() == 20);
		shadowOf(list).populateItems();
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.ItemTitle);
		assertEquals("供应太阳能路灯", title.getText().toString());

		list.getChildAt(0).performClick();
		Intent detailIntent = shadowOf(mine).getNextStartedActivity();
		assertEquals(LJNMessageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		ActivityController<LJNMessageDetailActivity> screen = Robolectric.buildActivity(LJNMessageDetailActivity.class, detailIntent).setup();
		LJNMessageDetailActivity detail = screen.get();
		WebView page = (WebView) detail.findViewById(R.id.webView_public);
		assertEquals("http://m.portal.example/info/10025.html", shadowOf(page).getLastLoadedUrl());
		// A key other than Back must not close the screen.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.go_register).performClick(); // 查收录
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0); // 百度PC
		Intent resultIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(LJNMessageInclude.class.getName(), resultIntent.getComponent().getClassName());
		LJNMessageInclude result = Robolectric.buildActivity(LJNMessageInclude.class, resultIntent).setup().get();
		String url = shadowOf((WebView) result.findViewById(R.id.webView_public)).getLastLoadedUrl();
		// Only the part before the first & is compared, so the query parameters after it are not
		// pinned. If there were no &, indexOf would return -1 and substring would throw.
		assertEquals("http://www.baidu.com/s?wd=www.portal.example/info/10025.html", url.substring(0, url.indexOf('&')));
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(result.isFinishing());

		// Destroys the detail screen and only then delivers onPageFinished to its web view client,
		// as when the user leaves before loading ends. The test passes if that late callback
		// throws nothing.
		screen.pause().stop().destroy(); // left before the page finished loading
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://m.portal.example/info/10025.html");
	}
}
