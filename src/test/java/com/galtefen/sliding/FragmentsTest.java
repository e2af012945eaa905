/*
 * Robolectric tests that drive HomePageActivity's sliding menu into its pages: user info, albums,
 * statistics, tips, about, shop and system messages. Each page's content is checked against
 * answers read from StandInServer through HomePageTest's static helpers. Every test begins with
 * HomePageTest's setUp, logs in as demo, then taps menu rows and answers the activities started
 * for a result. The nested Media provider acts as the gallery and crop screens: its query returns
 * one row whose data column holds a cached PNG path, or null while noPath is set, and openFile
 * opens that file read-only.
 */
package com.galtefen.sliding;

import static com.galtefen.sliding.HomePageTest.get;
import static com.galtefen.sliding.HomePageTest.login;
import static com.galtefen.sliding.HomePageTest.open;
import static com.galtefen.sliding.HomePageTest.row;
import static com.galtefen.sliding.HomePageTest.started;
import static com.galtefen.sliding.HomePageTest.text;
import static com.galtefen.sliding.HomePageTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.IncludedStatisticActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MyPhoneGridView;
import com.galtefen.activity.MyPhoneImageView;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.model.User;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sliding-menu version's pages, started from HomePageActivity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

	/**
	 * Its authority is "media", the one Media.setUp registers the provider under, so lookups of
	 * this URI resolve to Media.query and Media.openFile.
	 */
	private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");

	@Before
	public void setUp() throws Exception {
		// Runs HomePageTest's per-test setup, so both classes start from the same StandInServer
		// reset and Device listing state.
		new HomePageTest().setUp();
	}

	/** The user's numbers, the statistics page, a new avatar from the gallery (cropped), log out. */
	@Test
	public void userInfoNumbersStatisticsAvatarLogout() throws Exception {
		login();
		// The controller is kept, not just the activity, because the avatar part below pauses and
		// resumes the activity around the gallery and crop results.
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		row(home, R.id.headlayout);
		// The proportion is waited for first; the listing count on the next line is only read once
		// that value has appeared.
		Ui.until(() -> "48.00%".equals(text(home, R.id.tv_info_included_proportion)));
		assertEquals("25条", text(home, R.id.tv_publish_infoNum));
		home.findViewById(R.id.ll_include_info).performClick();
		// Robolectric only records the started intent, so the test builds
		// IncludedStatisticActivity from it by hand.
		Activity stats = Robolectric.buildActivity(IncludedStatisticActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("共发布信息25条", text(stats, R.id.tv_publish_num));
		// The expected count is read from the server's own answer, so this assertion follows
		// whatever number the server data holds.
		assertEquals("百度PC收录 " + get("newtotalmsg.do?uid=1").getJSONObject("info").getInt("baidu_shoulushu") + "条", text(stats, R.id.tv_baidu_includedNum));

		// The picture file and the provider must exist before any result that refers to PICTURE is
		// delivered.
		Media.setUp();
		// External storage reads as mounted before the camera option is chosen; the capture
		// intent's EXTRA_OUTPUT must then be a URI on the app's file-provider authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.iv_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shot = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.galtefen.hy88.fileprovider", ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		// A cancelled capture is answered with no data; the next queued request must then not be a
		// crop action.
		shadowOf(home).receiveResult(shot, Activity.RESULT_CANCELED, null);
		// a cancelled photo is not cropped
		assertFalse("com.android.camera.action.CROP".equals(shadowOf(home).peekNextStartedActivityForResult().intent.getAction()));
		home.findViewById(R.id.iv_avatar).performClick();
		// Item 1 of the avatar dialog starts the gallery request that is answered with PICTURE
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The activity stays paused while the gallery and crop results arrive and is resumed
		// afterwards, so the result handling runs against a paused screen.
		controller.pause();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
		// The crop request is answered with PICTURE again, so Media serves the same cached file as
		// the cropped output.
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent; // the crop screen answers the cropped picture
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(PICTURE));
		controller.resume();
		assertTrue(ShadowToast.showedToast("头像更换成功"));
		// The change is also confirmed on the server: a fresh login answer must carry a photo path
		// containing the upload directory.
		Ui.until(() -> get("login.do?username=demo&password=demo123&isfirst=1").optJSONObject("info").optString("photo").contains("/img/up/"));

		// Drains the started-activity queue so that the next intent read by started() is the one
		// the logout starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the gallery and crop screens, answered above
		}
		home.findViewById(R.id.btn_logout).performClick();
		// peek leaves the intent queued, so started() can still consume it on the next line.
		Ui.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), started(home));
		assertFalse(User.shareInstance().isLogined());
		assertEquals("首页", title(home));
	}

	/** The albums, a gallery picture uploaded into the first, an album's photos, one photo opened. */
	@Test
	public void albumsUploadAndPhotos() throws Exception {
		login();
		HomePageActivity home = open();
		row(home, R.id.myPhoto);
		// Demo holds three albums on the server; the later taps need the list filled.
		Ui.until(() -> ((ListView) home.findViewById(R.id.photomenu)).getCount() == 3);

		Media.setUp();
		assertTrue(home.findViewById(R.id.imgbtn_right).isShown());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.imgbtn_right).performClick();
		// Only the camera intent's output URI is checked; no result is ever delivered for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照 (the camera is left unanswered)
		assertEquals("com.galtefen.hy88.fileprovider", ((Uri) shadowOf(home).getNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		home.findViewById(R.id.imgbtn_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery request is answered with PICTURE, which resolves through Media to the cached
		// file's path.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
		Ui.until(() -> "添加图片成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the first album's total back from the server to confirm the upload landed in that
		// album.
		assertEquals(21, get("albumlist.do?uid=1").getJSONArray("info").getJSONObject(0).getInt("total"));

		ListView albums = home.findViewById(R.id.photomenu);
		Ui.until(() -> albums.getChildCount() > 0);
		// Tapping the first album starts MyPhoneGridView with the album id passed as the string
		// extra photoMenuId.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("photoMenuId"));
		MyPhoneGridView grid = Robolectric.buildActivity(MyPhoneGridView.class, open).setup().get();
		GridView photos = grid.findViewById(R.id.Myphoto_wall);
		// The grid must show as many photos as the server total asserted above.
		Ui.until(() -> photos.getAdapter() != null && photos.getCount() == 21);
		// The item click passes a null view, so the grid's click handling must rely on the
		// position alone.
		photos.performItemClick(null, 0, 0);
		assertEquals(MyPhoneImageView.class.getName(), started(grid));
	}

	/** Statistics, tips, about, my shop, system messages and the home page each show their data or page. */
	@Test
	public void pagesShowTheirDataOrPage() throws Exception {
		login();
		HomePageActivity home = open();
		// The home page's web view shows the mobile site at start; web() waits until the view
		// exists.
		assertEquals("http://m.corp.example", web(home));
		row(home, R.id.message_include);
		// message_sum is waited for; include_num is read only afterwards, from the same answer.
		Ui.until(() -> "25".equals(text(home, R.id.message_sum)));
		assertEquals("12", text(home, R.id.include_num));
		row(home, R.id.skillLayout);
		assertTrue(web(home).startsWith("http://t.b2bportal.example/forum.php"));
		row(home, R.id.aboutourLayout);
		assertEquals(Gl.getVersion(), text(home, R.id.version));
		// phoneLayout is clicked directly rather than through row(): it starts another activity
		// carrying a web address instead of switching pages.
		home.findViewById(R.id.phoneLayout).performClick();
		assertEquals("http://www.portal.example", shadowOf(home).getNextStartedActivity().getDataString());
		row(home, R.id.MyshopLayout);
		// The shop web view can still be missing when row() returns, so the wait checks that it
		// exists before reading its URL.
		Ui.until(() -> home.findViewById(R.id.myshopWebView) != null && "http://m.portal.example/shop/1.html".equals(
				shadowOf((WebView) home.findViewById(R.id.myshopWebView)).getLastLoadedUrl()));
		row(home, R.id.systemMessageLayout);
		// the page's first line: the unread count
		Ui.until(() -> ((TextView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.content)).getChildAt(0)).getChildAt(0))
				.getText().toString().matches("未读消息 \\d+ 条"));
	}

	/**
	 * Picks the gallery entry (item 1) of the right-hand button's dialog and answers it with
	 * PICTURE; Media.setUp must have run first, and Media.noPath decides whether the picture has a
	 * path.
	 */
	static void upload(HomePageActivity home) {
		home.findViewById(R.id.imgbtn_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
	}

	/** Albums: a picture without a path, an upload that ends after the page is left, a failed album list. */
	@Test
	public void albumsFailuresAreShownNotCrashes() throws Exception {
		login();
		HomePageActivity home = open();
		Media.setUp();
		row(home, R.id.myPhoto);
		Ui.until(() -> ((ListView) home.findViewById(R.id.photomenu)).getCount() == 3);
		// With noPath set, Media.query puts null in the data column, so the picture has no file
		// path and the upload must end in the failure toast.
		Media.noPath = true;
		upload(home);
		Ui.until(() -> "添加图片失败！".equals(ShadowToast.getTextOfLatestToast()));

		Media.noPath = false;
		// This upload is started and the page is left at once, so its answer comes after the album
		// page is gone; the server total must still reach 21 and the about page must show.
		upload(home);
		home.findViewById(R.id.aboutourLayout).performClick();
		Ui.until(() -> get("albumlist.do?uid=1").optJSONArray("info").optJSONObject(0).optInt("total") == 21);
		Ui.until(() -> "关于".equals(title(home)));

		// Reloads the server with another data set in which uid 1 is unknown, so the album request
		// fails.
		StandInServer.get("http://api.portal.example/stub/reset?data=second.json"); // uid 1 unknown: the album list fails
		// Clears recorded toasts, so the failure toast awaited below cannot be one shown earlier
		// in this test.
		ShadowToast.reset();
		row(home, R.id.myPhoto);
		// Waits for the latest dialog to close before reading the list, which must then be empty.
		Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) home.findViewById(R.id.photomenu)).getCount());
		upload(home);
		Ui.until(() -> "添加图片失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Statistics left before its numbers arrive: the answer finds no screen and is dropped. */
	@Test
	public void statisticsLeftBeforeTheAnswer() throws Exception {
		login();
		HomePageActivity home = open();
		// Both rows are clicked straight away without row()'s wait, so the about page replaces
		// statistics before the statistics answer can arrive.
		home.findViewById(R.id.message_include).performClick();
		home.findViewById(R.id.aboutourLayout).performClick();
		// The condition only turns true after 2000 ms of wall-clock time, which gives the late
		// statistics answer time to land while about is shown.
		long end = System.currentTimeMillis() + 2000;
		Ui.until(() -> System.currentTimeMillis() > end);
		assertEquals("关于", title(home));
	}

	/**
	 * Waits until homeWebView exists, then returns the last URL its shadow recorded loading.
	 */
	static String web(HomePageActivity home) throws Exception {
		Ui.until(() -> home.findViewById(R.id.homeWebView) != null);
		return shadowOf((WebView) home.findViewById(R.id.homeWebView)).getLastLoadedUrl();
	}

	/** The phone's media store as the gallery and the crop screen answer: one picture, a real file. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; setUp fills it before
		 * any query or openFile.
		 */
		static File picture;
		/**
		 * While true, query returns null in the data column, as a picture without a file path.
		 */
		static boolean noPath;

		/**
		 * Resets noPath, writes a fresh 120x90 RGB PNG (pixels left at their initial zero, so
		 * black) into the cache directory, then registers the provider under the authority
		 * "media".
		 */
		static void setUp() throws Exception {
			noPath = false;
			picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
			// The file is written with the JVM's ImageIO, which works here because Robolectric
			// tests run on the desktop JVM.
			ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picture);
			Robolectric.setupContentProvider(Media.class, "media");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Whatever the URI, projection or selection, the cursor always holds exactly one row
			// with the single DATA column.
			cursor.addRow(new Object[] { noPath ? null : picture.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Always opens read-only, whatever mode is asked for.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		/**
		 * Insert, delete and update change nothing: insert returns null and the other two report
		 * zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
