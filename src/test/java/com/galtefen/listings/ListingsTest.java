/*
 * Drives the 收录 tab of MainActivity against the StandInServer. Before each test the server is
 * reset, Device.freshListings runs and Device.bindsCheckAllService is called. Tests log in through
 * the real LoginActivity, open the tab and then act through clicks, dialogs and synthetic touch
 * drags. The outcome is checked both on screen and in the server's own answers (newlist.do,
 * newtotalmsg.do), which shows what the app uploaded. The static helpers login, listing and totals
 * are shared with CheckRulesTest, and the tests rely on the server's fixed seed data for the ids,
 * titles and counts they expect.
 */
package com.galtefen.listings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.Device;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.MessageDetailActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.LJNMessageInclude;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.RoundProgressBar;
import com.galtefen.model.MessageModel;
import com.galtefen.model.TimeRecord;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The 收录 tab: list, refresh, one-key and single check, detail, share. */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	/**
	 * Set by openTab; rows, drag and the tests read this activity, so openTab must come first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		Device.freshListings();
		Device.bindsCheckAllService();
	}

	/**
	 * Logs in through the real login screen and waits until it finishes, so only a login the app
	 * accepts returns.
	 */
	static void login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.write_account)).setText(account);
		((EditText) login.findViewById(R.id.write_psw_login)).setText(password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(() -> login.isFinishing());
	}

	private MainActivity openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking search_include switches MainActivity to the 收录 tab.
		main.findViewById(R.id.search_include).performClick();
		return main;
	}

	/** demo logs in and opens the tab: its first page. */
	private ListView demoList() throws Exception {
		login("demo", "demo123");
		openTab();
		return rows(20);
	}

	/**
	 * count is the adapter's total so far (20 after the first page, 25 after loading the next),
	 * and at least one child must be laid out before rows are touched.
	 */
	private ListView rows(int count) throws Exception {
		Ui.until(() -> main.findViewById(R.id.content_view) != null
				&& ((ListView) main.findViewById(R.id.content_view)).getAdapter().getCount() == count
				&& ((ListView) main.findViewById(R.id.content_view)).getChildCount() > 0);
		return (ListView) main.findViewById(R.id.content_view);
	}

	private static String title(ListView list, int row) {
		// Builds a fresh row view with no view to reuse, so any row can be read even when it is
		// off screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.msg_title)).getText().toString();
	}

	private static int icon(ListView list, int row, int id) {
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(id);
		// Gives the resource id the icon's drawable was made from, which the tests compare with
		// R.drawable values.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** A finger drags the pull layout from y0 to y1. */
	private void drag(float y0, float y1) {
		View layout = main.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// One DOWN, ten evenly spaced MOVEs 10 ms apart, then UP at 120 ms; drag(400, 50) steps up
		// 35 px at a time (365, 330, ... 50), and drag(50, 450) steps down 40 px.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	static JSONObject totals(String uid) {
		// The info object of newtotalmsg.do; zong_shoulushu there is the user's indexed total.
		return answer("newtotalmsg.do?uid=" + uid).optJSONObject("info");
	}

	static JSONObject listing(String uid, int page, int index) {
		// index is the position within that page's info array, the order the list shows it in.
		return answer("newlist.do?uid=" + uid + "&page=" + page).optJSONArray("info").optJSONObject(index);
	}

	private static JSONObject answer(String call) {
		try {
			// Any failure becomes an AssertionError, so listing and totals can be called, inside
			// lambdas too, without declaring exceptions.
			return new JSONObject(StandInServer.get("http://api.listings.example/android/" + call));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The message of a showing dialog when it starts with prefix, else null. */
	private static String shown(String prefix) {
		// Looks through every dialog shown so far and takes the first one still showing whose
		// message view starts with prefix.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.message);
			if (dialog.isShowing() && text != null && text.getText().toString().startsWith(prefix)) {
				return text.getText().toString();
			}
		}
		return null;
	}

	/** The day's refreshes used up on the server, through the session the app logged in with. */
	private static void useUpRefreshes(int calls) throws Exception {
		// The app's PHPSESSID after login; get() throws when the app holds no such cookie.
		String sid = ((CookieStore) Gl.sharedAsyncClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE)).getCookies()
				.stream().filter(c -> "PHPSESSID".equals(c.getName())).findFirst().get().getValue();
		for (int i = 0; i < calls; i++) {
			// Each call is one refresh on the server under the app's session; reading the stream
			// is what sends the request. With the screen's own refresh first, 40 calls at 25
			// listings each match the 1000 in the limit message.
			HttpURLConnection conn = (HttpURLConnection) new URL("http://api.listings.example/android/refresh.do?uid=1").openConnection();
			conn.setRequestProperty("Cookie", "PHPSESSID=" + sid);
			conn.getInputStream().close();
		}
	}

	private static void waitForRefreshWindow() throws Exception {
		// Polls every 200 ms until the last recorded refresh is more than 10 s old, or none was
		// ever recorded.
		while (!TimeRecord.shareInstance().isExpired(TimeRecord.ACTION_REFRESH, 10)) {
			Thread.sleep(200);
		}
	}

	/** On second.json (wangwu: 3 listings) and on the seed: the first page, and a listing indexed on Baidu PC only. */
	@Test
	public void listsTwentyAPageWithEngineIconsAndMoreOnPullUp() throws Exception {
		// Each row holds the data file, account, password, expected row count, first title, a row
		// index and that row's title.
		for (String[] set : new String[][] {{"second.json", "wangwu", "wang888", "3", "供应不干胶标签", "2", "供应铝合金门窗"},
				{"seed.json", "demo", "demo123", "20", "供应太阳能路灯", "10", "供应有机大米5kg装"}}) {
			// Loads the given data file and clears the app's stored listings before logging in as
			// that file's user.
			StandInServer.reset(set[0]);
			Device.freshListings();
			login(set[1], set[2]);
			openTab();
			ListView list = rows(Integer.parseInt(set[3]));
			int row = Integer.parseInt(set[5]);
			assertEquals(set[4], title(list, 0));
			assertEquals(set[6], title(list, row));
			// The chosen row must be indexed on Baidu PC only: Baidu PC shows the new icon, Baidu
			// mobile and Sogou PC the not-indexed ones.
			assertEquals(R.drawable.baidu_new, icon(list, row, R.id.baidu_pc));
			assertEquals(R.drawable.baidu_shouji_no, icon(list, row, R.id.baidu_mobile));
			assertEquals(R.drawable.sougou_no, icon(list, row, R.id.sogo_pc));
		}

		// After the loop, demo is still logged in on the seed data.
		ListView list = rows(20); // demo's
		list.setSelection(19);
		Ui.until(() -> list.getLastVisiblePosition() == 19);
		// With the last row in view, an upward drag loads the next page.
		drag(400, 50);
		// 25 rows: the 20 of page 1 plus 5 from page 2.
		rows(25);
		// Row 19 must still hold page 1's last listing, so page 2 was appended after it.
		assertEquals("出售九成新挖掘机", title(list, 19));
	}

	@Test
	public void userWithNoListingsSeesTheEmptyStateAndLoggedOutGoesToLogin() throws Exception {
		openTab();
		// Opening the tab while logged out must send the user to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// An account with no listings on the server.
		login("13900139000", "test123");
		openTab();
		Ui.until(() -> main.findViewById(R.id.null_messagetextView) != null
				&& main.findViewById(R.id.null_messagetextView).getVisibility() == View.VISIBLE);
		// The empty state shows and the user's info block stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ll_myInfo).getVisibility());
	}

	@Test
	public void refreshAllShowsTheCountOncePerWindowAndTheDailyLimit() throws Exception {
		ListView list = demoList();
		// Waits out the 10 s window so the first click is allowed.
		waitForRefreshWindow();
		main.findViewById(R.id.oneKeyRefresh).performClick();
		Ui.until(() -> shown("刷新了") != null);
		// 25 is every listing of both pages, not just the loaded first page.
		assertEquals("刷新了25条信息", shown("刷新了"));
		// A listing on page 2 must now have a refresh date on the server.
		assertTrue(listing("1", 2, 4).getString("refreshdate").startsWith("20"));

		main.findViewById(R.id.oneKeyRefresh).performClick();
		// A second click inside the 10 s window is refused with a toast.
		assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());

		useUpRefreshes(39);
		waitForRefreshWindow();
		// The list must be at its top so the downward drag below is a pull to refresh.
		Ui.until(() -> list.getFirstVisiblePosition() == 0);
		drag(50, 450);
		Ui.until(() -> shown("您今天") != null);
		assertEquals("您今天刷新了1000条信息，请您明天再试！", shown("您今天"));
	}

	@Test
	public void oneKeyCheckChecksEveryListingShowsProgressAndUploads() throws Exception {
		ListView list = demoList();
		// Before the check, the server's total is 12 indexed.
		assertEquals(12, totals("1").optInt("zong_shoulushu"));
		main.findViewById(R.id.oneKeyIncluded).performClick();
		// not on Wi-Fi: the screen asks first
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> shown("查询完毕") != null);
		// 25 checked = 20 indexed + 5 not indexed.
		assertEquals("查询完毕:共查询25条信息,收录20条,未收录5条,请继续努力!", shown("查询完毕"));
		// The progress ring ends at 25, one step for each listing checked.
		assertEquals(25, ((RoundProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.roundProgressBar1)).getProgress());
		// The results are uploaded: the server's total becomes 20.
		Ui.until(() -> totals("1").optInt("zong_shoulushu") == 20);
		assertEquals(1, listing("1", 1, 0).optInt("pc_baidu"));
		// Row 0's icon reflects the new result, not the value it was loaded with.
		assertEquals(R.drawable.baidu_new, icon(list, 0, R.id.baidu_pc));
	}

	/** A total cached more than five minutes ago is fetched anew before the check of all loads its pages. */
	@Test
	public void oneKeyCheckFetchesAStaleTotalFirst() throws Exception {
		login("demo", "demo123");
		// Caches a total of 20 dated 400 s back, more than the 300 s of five minutes. Had it been
		// used, only 20 listings would be checked; the expected 25 shows the total was fetched
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences("msgNum", 0).edit().putInt("totalMsg", 20)
				.putLong("queryTime", System.currentTimeMillis() - 400000).commit();
		openTab();
		rows(20);
		main.findViewById(R.id.oneKeyIncluded).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> shown("查询完毕") != null);
		assertEquals("查询完毕:共查询25条信息,收录20条,未收录5条,请继续努力!", shown("查询完毕"));
	}

	@Test
	public void checkOneShowsTheEngineMenuWhichOpensTheResultPage() throws Exception {
		// Row 0 is listing 10025, the one whose mobile URL appears in the result page below.
		demoList().getChildAt(0).findViewById(R.id.search_msg).performClick();
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu items carry their text under the key ItemText; item 0 is Baidu PC and item 4 is
		// HaoSou PC.
		assertEquals("百度PC已收录（去看看）", ((Map<?, ?>) menu.getListView().getAdapter().getItem(0)).get("ItemText"));
		assertEquals("好搜PC未收录", ((Map<?, ?>) menu.getListView().getAdapter().getItem(4)).get("ItemText"));
		// The single check also uploads its results: m_baidu becomes 1 on the server.
		Ui.until(() -> listing("1", 1, 0).optInt("m_baidu") == 1);

		// Item 1, Baidu mobile, opens the search result page for the listing's mobile URL.
		shadowOf(menu).clickOnItem(1);
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(LJNMessageInclude.class.getName(), result.getComponent().getClassName());
		WebView web = (WebView) Robolectric.buildActivity(LJNMessageInclude.class, result).setup().get().findViewById(R.id.webView_public);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.baidu.com/s?word=m.portal.example/info/10025.html"));
	}

	@Test
	public void rowOpensTheListingsDetail() throws Exception {
		// Row 1 is listing 10024; its detail loads the listing's mobile URL.
		demoList().getChildAt(1).findViewById(R.id.all_room).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		WebView web = (WebView) shown.findViewById(R.id.webView_public);
		assertEquals("http://m.portal.example/info/10024.html", shadowOf(web).getLastLoadedUrl());
		// a key other than Back (volume) is the system's: the screen, and the app, stay
		assertFalse(shown.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(shown.isFinishing());

		// scrolled down, a row made from a reused row view opens its own listing
		ListView list = (ListView) main.findViewById(R.id.content_view);
		// Scrolls half a list height at a time, at most 50 times, until row 18 is on screen; rows
		// by then are built from reused row views.
		for (int i = 0; i < 50 && list.getFirstVisiblePosition() < 17; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// The child index is the adapter position minus the first visible position.
		View row = list.getChildAt(18 - list.getFirstVisiblePosition());
		String title = ((TextView) row.findViewById(R.id.msg_title)).getText().toString();
		row.findViewById(R.id.all_room).performClick();
		// The detail screen gets the whole MessageModel, serialized under extraId.
		MessageModel opened = (MessageModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("extraId");
		// The opened listing must match both the server's 19th listing of page 1 and the title the
		// reused row showed.
		assertEquals(listing("1", 1, 18).getString("subject"), opened.itemTitle);
		assertEquals(title, opened.itemTitle);
	}

	@Test
	public void shareRewardsTheFirstShareAndTellsACancel() throws Exception {
		View share = demoList().getChildAt(0).findViewById(R.id.share_msg);
		share.performClick();
		// The first share rewards 5 points, told by a toast.
		Ui.until(() -> "恭喜您获得了5积分！".equals(ShadowToast.getTextOfLatestToast()));
		// Setting sharesdk.cancel is how this test asks for a cancelled share; finally clears it
		// so no later test inherits it.
		System.setProperty("sharesdk.cancel", "true");
		try {
			share.performClick();
			Ui.until(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("sharesdk.cancel");
		}
	}
}
