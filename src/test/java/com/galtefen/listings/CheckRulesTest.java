/*
 * Tests the background check of listings against the StandInServer, which is reset before each
 * test. The tests cover four paths: AutoCheckAllIncludeService starting at the first login on
 * Wi-Fi, the boot alarm starting DaemonService, each engine's spider reading indexed, not indexed
 * or failed, and CheckAllService reporting per-listing status. A further test upgrades a version-2
 * database. ListingsTest's static login, listing and totals helpers log in and read back what the
 * app uploaded. Private service fields (executorservice, task) are reached by reflection so the
 * tests can hold the thread pool and fire the daily timer by hand.
 */
package com.galtefen.listings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.db.MessageDbMgr;
import com.galtefen.model.MessageModel;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.services.CheckAllService;
import com.galtefen.services.DaemonService;
import com.galtefen.utils.spider.AbstractSpider;
import com.galtefen.utils.spider.AbstractSpider.Collected_Status;
import com.galtefen.utils.spider.BaiduMbSpider;
import com.galtefen.utils.spider.BaiduSpider;
import com.galtefen.utils.spider.HaoSouMbSpider;
import com.galtefen.utils.spider.HaoSouSpider;
import com.galtefen.utils.spider.ShenMaMbSpider;
import com.galtefen.utils.spider.SogouMbSpider;
import com.galtefen.utils.spider.SogouSpider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The background check and the rules the checks rest on: spiders, collected codes, status. */
@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the server-side listings and totals these tests read back
		// start from a reset.
		StandInServer.reset();
	}

	/**
	 * Makes the active network a connected Wi-Fi network through Robolectric's shadow; both the
	 * login path and the daemon's path are exercised on this network.
	 */
	private void onWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/**
	 * Each call pops one intent off the shadow application's queue of started services, so two
	 * calls in a row see two different starts; null means nothing was started.
	 */
	private static String startedService(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** A listing of the seed, with its URLs as newlist.do gives them. */
	private static MessageModel listing(String id) {
		// Only the id and the two URLs are filled; the spiders search for these URLs, and every
		// collected_* value keeps its default.
		MessageModel model = new MessageModel();
		model.itemId = id;
		model.itemUrl = "http://www.portal.example/info/" + id + ".html";
		model.mbUrl = "http://m.portal.example/info/" + id + ".html";
		return model;
	}

	/**
	 * setAccessible lets the tests read and replace private members of the services.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void backgroundCheckStartsAtFirstLoginOnWifiAndUploadsEveryListing() throws Exception {
		onWifi();
		ListingsTest.login("demo", "demo123");
		Intent started = shadowOf(app).getNextStartedService();
		// The first service started after login on Wi-Fi must be the background check.
		assertEquals(AutoCheckAllIncludeService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		ServiceController<AutoCheckAllIncludeService> service = Robolectric.buildService(AutoCheckAllIncludeService.class, started)
				.create().startCommand(0, 1);
		// the service's pool holds each task until the test lets it go (at most 5 s)
		CountDownLatch hold = new CountDownLatch(1);
		AtomicInteger handedOut = new AtomicInteger();
		AtomicBoolean heldTooLong = new AtomicBoolean();
		// Core size 0, no upper bound and a SynchronousQueue: each submitted task gets a thread at
		// once instead of waiting in a queue, so all 20 can reach beforeExecute while none has
		// run.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			protected void beforeExecute(Thread thread, Runnable task) {
				// Counts the hand-off before blocking, so handedOut counts tasks that reached a
				// thread even while their spiders are held.
				handedOut.incrementAndGet();
				try {
					// await returns false on timeout, so a worker that waits the full 5 s sets the
					// flag; compareAndSet from false keeps it true once set.
					heldTooLong.compareAndSet(false, !hold.await(5, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
					heldTooLong.set(true);
				}
			}
		};
		// Swapped in after startCommand; the wait below relies on the page's listings reaching the
		// executor later than this line.
		field(AutoCheckAllIncludeService.class, "executorservice").set(service.get(), pool);
		// The service is expected to post its running notification as the first one.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("后台查收录正在运行", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the first page's 20 listings go to the pool, and the main thread stays free while their spiders run
		Ui.until(() -> handedOut.get() >= 20);
		// No held worker timed out, so the 20 hand-offs all happened within the 5 s hold.
		assertFalse(heldTooLong.get());
		// Releases every held worker; later tasks pass beforeExecute at once because the latch is
		// already at zero.
		hold.countDown();
		// 10018 never checked and indexed nowhere: only the upload gives it a state; 10001 (page 2) gets a new time
		Ui.until(() -> ListingsTest.listing("1", 1, 7).optInt("pc_baidu") == -1 && !ListingsTest.listing("1", 2, 4).optString("pc_baidu_time").startsWith("2024")
				&& ListingsTest.totals("1").optInt("zong_shoulushu") == 20);
		// the next day's run checks again from the first page
		String checked = ListingsTest.listing("1", 1, 0).optString("pc_baidu_time");
		// Waits a second so a new check time can be told apart from the one just read.
		Thread.sleep(1000);
		((TimerTask) field(AutoCheckAllIncludeService.class, "task").get(service.get())).run();
		// Running the private TimerTask by hand takes the place of the next day's timer; the wait
		// ends once page 1's first listing carries a different pc_baidu_time.
		Ui.until(() -> !ListingsTest.listing("1", 1, 0).optString("pc_baidu_time").equals(checked));
		// stopped, the service stops its pool too
		service.destroy();
		// Destroying the service must shut down the pool swapped in above.
		assertTrue(pool.isShutdown());
	}

	@Test
	public void bootAlarmStartsTheDaemonWhichStartsTheCheckByTheMainScreensRule() throws Exception {
		onWifi();
		ListingsTest.login("demo", "demo123");
		// Drops the check the login itself started, so only what the alarm path starts is seen
		// below.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Ui.until(() -> true);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The boot receiver must schedule a repeating alarm every 10 000 ms.
		assertEquals(10 * 1000, alarm.interval);
		// Sending the alarm's PendingIntent does what the alarm going off would do.
		alarm.operation.send();
		Ui.until(() -> true);
		assertEquals(DaemonService.class.getName(), startedService(app));
		// the main screens' rule: after the first login, the user's switch (saved by the settings screen) decides
		Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
		// After the first login and with no saved switch, the daemon starts nothing.
		assertNull(startedService(app));
		// The switch is keyed by the user's uid in the isAutoCheck preferences, which is where the
		// settings screen saves it.
		app.getSharedPreferences("isAutoCheck", 0).edit().putBoolean(User.shareInstance().getUid(), true).commit();
		Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
		assertEquals(AutoCheckAllIncludeService.class.getName(), startedService(app));
	}

	@Test
	public void spidersTellIndexedFromNotIndexedAndAFailedFetch() {
		// 10001 is indexed on Baidu, Baidu mobile, Sogou, Sogou mobile and ShenMa, 10002 only on HaoSou and HaoSou mobile
		for (AbstractSpider spider : Arrays.asList(new BaiduSpider(), new BaiduMbSpider(), new SogouSpider(), new SogouMbSpider(),
				new ShenMaMbSpider())) {
			// Boolean.TRUE means indexed and Boolean.FALSE means not indexed; the spider's class
			// name labels a failing assertion.
			assertEquals(spider.getClass().getSimpleName(), Boolean.TRUE, spider.searchMsg(listing("10001")));
			assertEquals(spider.getClass().getSimpleName(), Boolean.FALSE, spider.searchMsg(listing("10002")));
		}
		for (AbstractSpider spider : Arrays.asList(new HaoSouSpider(), new HaoSouMbSpider())) {
			assertEquals(spider.getClass().getSimpleName(), Boolean.TRUE, spider.searchMsg(listing("10002")));
			assertEquals(spider.getClass().getSimpleName(), Boolean.FALSE, spider.searchMsg(listing("10001")));
		}
		// An anonymous subclass whose initializer points the search at port 1, so the fetch fails
		// instead of getting an answer.
		AbstractSpider unreachable = new BaiduSpider() {
			{
				searchUrlString = "http://www.baidu.com:1/s?wd=";
			}
		};
		// A failed fetch gives null, the third value next to TRUE and FALSE.
		assertNull(unreachable.searchMsg(listing("10001")));
	}

	@Test
	public void checkAllServiceStoresTheCollectedCodesAndTellsEachListingsStatus() throws Exception {
		ServiceController<CheckAllService> controller = Robolectric.buildService(CheckAllService.class).create();
		CheckAllService service = controller.get();
		// A concurrent map and an atomic counter, because the listener is called from the
		// service's worker threads as well as the test thread.
		Map<String, Collected_Status> status = new ConcurrentHashMap<String, Collected_Status>();
		AtomicInteger started = new AtomicInteger();
		service.setOnCheckStatusListener(new CheckAllService.OnCheckStatusListener() {
			public void onItemCheckFinished(MessageModel model, Collected_Status statu) {
				status.put(model.itemId, statu);
			}

			public void onItemCheckStarted(MessageModel model) {
				started.incrementAndGet();
			}

			public void onItemCheck(String title) {
			}

			public void onDatasetChanged() {
			}
		});
		MessageModel unreadable = listing("10005");
		// With no PC URL, the PC checks of this listing cannot be made.
		unreadable.itemUrl = null;
		service.checkAllInclude(Arrays.asList(listing("10004"), listing("10006"), unreadable));
		// Waits until all three listings have reported a final status.
		Ui.until(() -> status.size() == 3);
		assertEquals(Collected_Status.COLLECTED, status.get("10004"));
		assertEquals(Collected_Status.UNCOLLECTED, status.get("10006"));
		// PC pages that could not be checked stay 0 with no check time: neither collected nor uncollected
		assertEquals(Collected_Status.IOERROR, status.get("10005"));
		assertEquals(0, unreadable.collected_Baidu + unreadable.bd_uptime);
		// Its mobile URL was still checked: -1 is the not-indexed value, as with pc_baidu above.
		assertEquals(-1, unreadable.collected_BaiduMb);

		// the service destroyed, its pool stops: the listings still waiting for a thread are not checked
		List<MessageModel> many = new ArrayList<MessageModel>();
		// Twenty listings, 10001 through 10020, more than the pool can start before destroy is
		// called.
		for (int id = 10001; id <= 10020; id++) {
			many.add(listing("" + id));
		}
		started.set(0);
		service.checkAllInclude(many);
		// Destroyed right after the listings are submitted; the three-second sleep gives any
		// started task time to report before counting.
		controller.destroy();
		Thread.sleep(3000);
		assertTrue(started.get() < many.size());
	}

	@Test
	public void anOlderDatabaseIsUpgradedWithItsRowsAndTakesEveryColumn() throws Exception {
		// version 2's table: version 1's columns, then the four collected_* columns added by its upgrade
		SQLiteDatabase old = app.openOrCreateDatabase("hy88.db", 0, null);
		// The table as version 2 left it, with no upload-time columns such as the one behind
		// bd_uptime.
		old.execSQL("create table messages(id integer PRIMARY KEY AUTOINCREMENT NOT NULL, itemUserId varchar(128), itemId int,"
				+ " itemTitle varchar(128), itemTime long, itemContent text, itemImg varchar(255), itemUrl varchar(255),"
				+ " itemRefreshTime long, itemUpdateTime long, collected int, updateTime long, collected_Baidu integer,"
				+ " collected_360 integer, collected_Soso integer, collected_Sougou integer)");
		old.execSQL("insert into messages (itemUserId, itemId, itemTitle, collected_Baidu, collected_Sougou) values ('1', 10001, '旧信息', 1, -1)");
		// Version 2 on disk, so MessageDbMgr's first open of hy88.db runs its upgrade.
		old.setVersion(2);
		old.close();
		// The old row must survive the upgrade with its title and its collected values.
		MessageModel kept = MessageDbMgr.shareInstance().getModel("10001");
		assertEquals("旧信息", kept.itemTitle);
		assertEquals(1, kept.collected_Baidu);
		assertEquals(-1, kept.collected_Sougou);
		MessageModel added = listing("10002");
		added.setCollected(MessageModel.ENGINE_BAIDU, 1);
		added.setUptime(MessageModel.ENGINE_BAIDU, 1234);
		// An insert that sets an upload time only succeeds if the upgrade added that column; the
		// positive row id and the read-back 1234 show it did.
		assertTrue(MessageDbMgr.shareInstance().insert(added) > 0);
		assertEquals(1234, MessageDbMgr.shareInstance().getModel("10002").bd_uptime);
	}
}
