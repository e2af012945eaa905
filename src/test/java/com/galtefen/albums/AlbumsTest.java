/*
 * Exercises the A album screens under Robolectric against StandInServer: login, album list, photo
 * grid, full-size viewer, rename, move, delete, share and upload, plus refused storage,
 * overlapping reloads, cancelled uploads, the pre-24 camera path and swiping past downloads. Its
 * static helpers are also imported by AlbumTwinsTest, so changing their signatures or the counts
 * they assert affects both classes. AsyncTask work runs on the private cached pool tasks, which
 * lets tearDown wait for it to go idle and lets the swipe test count running downloads.
 */
package com.galtefen.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.autolistview.utils.Camera;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.ImgItemActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MyAlbumActivity;
import com.galtefen.activity.MyPhoneGridView;
import com.galtefen.activity.MyPhotoActivity;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The albums from the A screens: MyAlbumActivity -> MyPhotoActivity -> ImgItemActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	/** The viewer's downloads (AsyncTask + Glide) end on the main looper: let them end before the next test. */
	private final ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	/**
	 * overrideExecutor sends every AsyncTask to tasks for this test, so its active, total and
	 * completed counts reflect the screens' downloads.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() throws Exception {
		Ui.until(() -> tasks.getActiveCount() == 0);
	}

	/**
	 * Types the account and password, presses login_no and returns only when the login screen
	 * finishes; every album test calls this before building a list screen.
	 */
	static void login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.write_account)).setText(account);
		((EditText) login.findViewById(R.id.write_psw_login)).setText(password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(() -> login.isFinishing());
	}

	/** Taps row `row` of an album list once it shows, and returns the screen it starts. */
	static Intent openAlbum(Activity albums, int rows, int row) throws Exception {
		ListView list = albums.findViewById(R.id.album_list);
		// Waits for an adapter before counting rows; callers expect 3 rows for demo and 1 for
		// wangwu.
		Ui.until(() -> list.getAdapter() != null);
		assertEquals(rows, list.getAdapter().getCount());
		// performItemClick needs a row view, so getView builds one with a null convertView, and
		// row is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The started intent is returned, not launched; callers build the next screen from it.
		return shadowOf(albums).getNextStartedActivity();
	}

	/**
	 * The id must name a TextView, or the cast throws.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in as demo, opens row 0 of a three-album list screen of class albums, and builds a
	 * photos screen from that intent with its target swapped by setClass, so the same extras can
	 * start a screen the list did not name. It returns once the grid shows 20 photos.
	 */
	static <T extends Activity> T demoAlbum(Class<? extends Activity> albums, Class<T> photos) throws Exception {
		login("demo", "demo123");
		Activity list = Robolectric.buildActivity(albums).setup().get();
		T grid = Robolectric.buildActivity(photos, new Intent(openAlbum(list, 3, 0)).setClass(list, photos)).setup().get();
		Ui.until(() -> ((GridView) grid.findViewById(R.id.Myphoto_wall)).getCount() == 20);
		return grid;
	}

	/**
	 * The class assertion fails fast if the grid starts some other screen than the expected
	 * viewer.
	 */
	static <T extends Activity> T tapPhoto(Activity grid, int position, Class<T> viewer) throws Exception {
		GridView wall = grid.findViewById(R.id.Myphoto_wall);
		wall.performItemClick(wall.getAdapter().getView(position, null, wall), position, position);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(viewer.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}

	/** Rename, move or delete through the viewer's edit dialog: name (null: keep), album row, button. */
	static void edit(Activity viewer, int edit, String name, int album, int button) {
		viewer.findViewById(edit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the name EditText as child 0 and the album Spinner as child 1;
		// every caller depends on that order.
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		if (name != null) {
			((EditText) form.getChildAt(0)).setText(name);
		}
		((Spinner) form.getChildAt(1)).setSelection(album);
		// In these tests BUTTON_POSITIVE applies a rename or move and BUTTON_NEUTRAL deletes.
		dialog.getButton(button).performClick();
	}

	/** How many photos the stand-in holds in wangwu's album (second.json). */
	static int wangwusPhotos() {
		// uid 7 and album 70 belong to wangwu after reset("second.json"); the JSON reply's total
		// is returned, and checked exceptions are rewrapped so callers need no throws clause.
		try {
			return new JSONObject(StandInServer.get("http://api.portal.example/android/photolist.do?uid=7&album_id=70")).getInt("total");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the raw photo list reply for album id under uid 1, the user the demo tests use;
	 * tests search it as text for photo names.
	 */
	static String album(String id) throws Exception {
		return StandInServer.get("http://api.portal.example/android/photolist.do?uid=1&album_id=" + id);
	}

	/**
	 * Row 1 of the three is built straight from the adapter and its label read without scrolling
	 * the list.
	 */
	@Test
	public void listsMyAlbums() throws Exception {
		login("demo", "demo123");
		ListView list = Robolectric.buildActivity(MyAlbumActivity.class).setup().get().findViewById(R.id.album_list);
		Ui.until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("公司环境", ((TextView) row.findViewById(R.id.photoMenuName)).getText().toString());
	}

	@Test
	public void opensAnAlbumWithAllItsPages() throws Exception {
		assertEquals("产品图片", text(demoAlbum(MyAlbumActivity.class, MyPhotoActivity.class), R.id.global_title));
	}

	/**
	 * wangwu's album starts empty, so the empty-album toast comes first; a gallery pick takes the
	 * grid to 1, a camera shot to 2, and the server then lists a 新照片 name.
	 */
	@Test
	public void uploadsFromTheGalleryAndTheCameraIntoMyOwnAlbum() throws Exception {
		StandInServer.reset("second.json");
		login("wangwu", "wang888");
		MyAlbumActivity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class, openAlbum(albums, 1, 0)).setup().get();
		Ui.until(() -> "该相册没有相片！".equals(ShadowToast.getTextOfLatestToast()));
		Phone.pick(photos, R.id.camera_img);
		Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == 1);
		assertEquals("添加图片成功！", ShadowToast.getTextOfLatestToast());
		Phone.shoot(photos, R.id.camera_img);
		Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == 2);
		assertTrue(StandInServer.get("http://api.portal.example/android/photolist.do?uid=7&album_id=70").contains("新照片"));
	}

	/**
	 * Position 0 shows 产品图20, so the pages count down: page 1 shows 产品图19 with the title 2/20.
	 */
	@Test
	public void viewsPhotosFullSizeAndPagesThroughTheAlbum() throws Exception {
		ImgItemActivity viewer = tapPhoto(demoAlbum(MyAlbumActivity.class, MyPhotoActivity.class), 0, ImgItemActivity.class);
		assertEquals("产品图片           1/20", text(viewer, R.id.global_title));
		assertEquals("产品图20", text(viewer, R.id.page_text));
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		Ui.until(() -> Phone.shown(pager) == 640);
		pager.setCurrentItem(1);
		assertEquals("产品图片           2/20", text(viewer, R.id.global_title));
		assertEquals("产品图19", text(viewer, R.id.page_text));
	}

	/**
	 * Trace: the rename keeps 1/20; moving to row 1 (album id 2) leaves 19 and shows 产品图19;
	 * deleting that leaves 18 and shows 产品图18, which is why album 1 no longer lists 产品图19.
	 */
	@Test
	public void renamesMovesAndDeletesAPhoto() throws Exception {
		ImgItemActivity viewer = tapPhoto(demoAlbum(MyAlbumActivity.class, MyPhotoActivity.class), 0, ImgItemActivity.class);
		edit(viewer, R.id.edit_img, "新名字", 0, AlertDialog.BUTTON_POSITIVE);
		Ui.until(() -> "新名字".equals(text(viewer, R.id.page_text)));
		assertTrue(album("1").contains("新名字"));
		edit(viewer, R.id.edit_img, null, 1, AlertDialog.BUTTON_POSITIVE);
		Ui.until(() -> text(viewer, R.id.page_text).equals("产品图19"));
		assertEquals("产品图片           1/19", text(viewer, R.id.global_title));
		assertTrue(album("2").contains("新名字"));
		edit(viewer, R.id.edit_img, null, 0, AlertDialog.BUTTON_NEUTRAL);
		Ui.until(() -> "删除照片成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("产品图片           1/18", text(viewer, R.id.global_title));
		assertEquals("产品图18", text(viewer, R.id.page_text));
		assertFalse(album("1").contains("产品图19"));
	}

	/**
	 * Position 2 is photo_18; the share is checked only after the full-size image shows, and must
	 * carry both the web URL and a local path.
	 */
	@Test
	public void sharesAPhoto() throws Exception {
		ImgItemActivity viewer = tapPhoto(demoAlbum(MyAlbumActivity.class, MyPhotoActivity.class), 2, ImgItemActivity.class);
		Ui.until(() -> Phone.shown(viewer.findViewById(R.id.view_pager)) == 640);
		viewer.findViewById(R.id.imgShare).performClick();
		assertTrue(Phone.shared().contains("imageUrl=http://www.portal.example/img/photo_18_640x480.png"));
		assertTrue(Phone.shared().contains("imagePath="));
	}

	/** Storage refused: the screen closes its loading dialog and itself instead of asking again and again. */
	@Test
	public void refusedStorageClosesTheAlbums() throws Exception {
		// Denial is set before the screen is built, because setup already requests the permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MyAlbumActivity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		String[] asked = shadowOf(albums).getLastRequestedPermission().requestedPermissions;
		// The denial is delivered by hand with the screen's own request code,
		// MyAlbumActivity.WRITE_EXTERNAL_STORAGE.
		albums.onRequestPermissionsResult(MyAlbumActivity.WRITE_EXTERNAL_STORAGE, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(albums.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Back from an upload the resume's reload and the upload's run at once: each photo shows once, in A and in C. */
	@Test
	public void reloadsAtOnceShowEachPhotoOnce() throws Exception {
		// getimageList is public and takes no arguments on both classes, so reflection starts two
		// reloads back to back; 2 s later the grid must still show 20, not a doubled list.
		for (Class<? extends Activity> screen : Arrays.asList(MyPhotoActivity.class, MyPhoneGridView.class)) {
			Activity photos = demoAlbum(MyAlbumActivity.class, screen);
			screen.getMethod("getimageList").invoke(photos);
			screen.getMethod("getimageList").invoke(photos);
			GridView wall = photos.findViewById(R.id.Myphoto_wall);
			long settled = System.currentTimeMillis() + 2000;
			Ui.until(() -> System.currentTimeMillis() > settled && wall.getCount() == 20);
		}
	}

	/** A shot the user cancels uploads no earlier photo, a pick that names no file uploads nothing, in A and in C. */
	@Test
	public void cancelledShotsAndUnreadablePicksUploadNothing() throws Exception {
		StandInServer.reset("second.json");
		login("wangwu", "wang888");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes a 90x120 JPEG at both temp_photo.jpg locations, so an upload of an earlier shot
		// would show up as an extra photo.
		for (File earlier : new File[] { new File(HYConstants.FilePath.Temp(), "temp_photo.jpg"),
				new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg") }) {
			earlier.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "jpg", earlier);
		}
		// Both screens add to wangwu's one album, so shown carries on from A to C: the expected
		// total is 1 after A and 2 after C.
		int shown = 0;
		for (Class<? extends Activity> screen : Arrays.asList(MyPhotoActivity.class, MyPhoneGridView.class)) {
			Activity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
			Activity photos = Robolectric.buildActivity(screen, new Intent(openAlbum(albums, 1, 0)).setClass(albums, screen)).setup().get();
			int button = screen == MyPhotoActivity.class ? R.id.camera_img : R.id.imgbtn_text;
			// Item 0 is the camera, answered RESULT_CANCELED; item 1 is the gallery, answered OK
			// with a documents URI; neither may add a photo.
			for (int item = 0; item < 2; item++) {
				photos.findViewById(button).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
				Intent asked = shadowOf(photos).getNextStartedActivityForResult().intent;
				shadowOf(photos).receiveResult(asked, item == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
						new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
			}
			Phone.pick(photos, button);
			// Only the final pick may add a photo; the count is copied to a final local so the
			// lambda can read it.
			int count = ++shown;
			Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == count);
			assertEquals(count, wangwusPhotos());
		}
	}

	/** Below API 24 the camera gets the temp file itself as its output and answers this screen; Camera.saveimage uploads that file. */
	@Test
	public void theCameraBelowApi24WritesTheTempFile() throws Exception {
		StandInServer.reset("second.json");
		login("wangwu", "wang888");
		MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class,
				openAlbum(Robolectric.buildActivity(MyAlbumActivity.class).setup().get(), 1, 0)).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered to 23 only around the click that builds the camera intent, and
		// restored in finally so later code and tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try {
			photos.findViewById(R.id.camera_img).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Intent shot = shadowOf(photos).getNextStartedActivityForResult().intent;
		// Without FLAG_ACTIVITY_NEW_TASK the camera's result comes back to this screen.
		assertEquals(0, shot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(HYConstants.FilePath.Temp(), "temp_photo.jpg").getPath(), out.getPath());
		// Acts as the camera by writing a JPEG at the path it was given.
		ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(photos).receiveResult(shot, Activity.RESULT_OK, null);
		Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == 1);
		// Calling Camera.saveimage directly uploads the same temp file again, taking wangwu's
		// total from 1 to 2.
		Camera.saveimage(0, null, photos, 0);
		Ui.until(() -> wangwusPhotos() == 2);
	}

	/** Pages swiped past while their downloads run take no image, and the viewer goes on. */
	@Test
	public void swipesPastPagesStillDownloading() throws Exception {
		ImgItemActivity viewer = tapPhoto(demoAlbum(MyAlbumActivity.class, MyPhotoActivity.class), 0, ImgItemActivity.class);
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		// Swipes one page at a time, without animation, up to page 5. At page 2 only, the inner
		// loop waits, up to 30 s, until the threads with a RequestFutureTarget frame on their
		// stack are as many as the unfinished tasks (taskCount minus completedTaskCount).
		for (int page = 1; page <= 5; page++) {
			pager.setCurrentItem(page, false);
			// pages 2 and 3 start downloading: wait until every running download has its URL and waits for
			// Glide, which answers on the main thread, before swiping them away
			for (long end = System.currentTimeMillis() + 30000; page == 2 && Thread.getAllStackTraces().values().stream()
					.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("RequestFutureTarget")))
					.count() < tasks.getTaskCount() - tasks.getCompletedTaskCount();) {
				// Fails the test instead of hanging if the downloads never reach Glide.
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		}
		// Every task must then finish and the current page show a 640 image; page 5 is 产品图15,
		// since page 0 is 产品图20.
		Ui.until(() -> tasks.getCompletedTaskCount() == tasks.getTaskCount() && Phone.shown(pager) == 640);
		assertEquals("产品图15", text(viewer, R.id.page_text));
	}
}
