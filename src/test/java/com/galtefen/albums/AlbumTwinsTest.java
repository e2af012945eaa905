/*
 * Drives the LJN* album screens and the MyPhoneGridView/MyPhoneImageView pair under Robolectric,
 * reusing AlbumsTest's static helpers: demoAlbum logs in and opens the first of three albums,
 * tapPhoto opens a viewer, edit drives the viewer's dialog, and album and text read back results.
 * Each test starts from a reset StandInServer, with storage write permission granted and
 * PhotoWallAdapter's static thumbnail cache emptied. It then checks titles, grid counts and the
 * album JSON after reloads, views, renames, moves, deletes, shares and uploads.
 */
package com.galtefen.albums;

import static com.galtefen.albums.AlbumsTest.album;
import static com.galtefen.albums.AlbumsTest.demoAlbum;
import static com.galtefen.albums.AlbumsTest.edit;
import static com.galtefen.albums.AlbumsTest.tapPhoto;
import static com.galtefen.albums.AlbumsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.autolistview.utils.PhotoImage;
import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.MyAlbumActivity;
import com.galtefen.activity.MyPhoneGridView;
import com.galtefen.activity.MyPhoneImageView;
import com.galtefen.hy88.LJNImgItemActivity;
import com.galtefen.hy88.LJNMyAlbumActivity;
import com.galtefen.hy88.LJNMyPhotoActivity;
import com.galtefen.hy88.R;
import com.galtefen.model.PhotoWallAdapter;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The albums through the twins' own code: B (LJN*) and the C grid and viewer started directly. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTwinsTest {

	/**
	 * All three steps must come before any screen is built, because the screens read the server,
	 * ask for storage and fill the grid's cache as they start.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the grid's thumbnails stay in a static cache from test to test, the files the B/C viewers read do not
		Field thumbnails = PhotoWallAdapter.class.getDeclaredField("memoryCache");
		// memoryCache is a private static field, so reflection opens it, and get(null) reads the
		// static value; evictAll empties it so the wait in thumbnail() can only be met by this
		// test's own download.
		thumbnails.setAccessible(true);
		((LruCache<?, ?>) thumbnails.get(null)).evictAll();
	}

	/** Waits until the grid has drawn the photo at position from its downloaded file (the B/C viewers read that file). */
	static void thumbnail(Activity grid, int position) throws Exception {
		GridView wall = grid.findViewById(R.id.Myphoto_wall);
		// A drawable wider than 64 pixels is taken as the downloaded photo rather than whatever
		// the cell shows first; getChildAt indexes visible children, so position must be a cell on
		// screen.
		Ui.until(() -> ((ImageView) wall.getChildAt(position)).getDrawable().getIntrinsicWidth() > 64);
	}

	/**
	 * Takes LJNMyPhotoActivity and LJNImgItemActivity through the title, overlapping reloads, the
	 * viewer, a rename with move, share, a cancelled shot, a pick and a gallery entry with no
	 * file.
	 */
	@Test
	public void theBScreensDoEveryJob() throws Exception {
		LJNMyPhotoActivity photos = demoAlbum(LJNMyAlbumActivity.class, LJNMyPhotoActivity.class);
		assertEquals("产品图片", text(photos, R.id.global_title));
		// back on the screen twice while the first reload still runs: each reload shows the album once
		GridView wall = photos.findViewById(R.id.Myphoto_wall);
		// Two pause/resume pairs start two reloads that overlap; the count must reach 20 and still
		// be 20 afterwards, so the second reload must not append a duplicate set.
		for (int i = 0; i < 2; i++) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(photos);
		}
		Ui.until(() -> wall.getCount() == 20);
		// settled is an absolute deadline 1500 ms ahead; waiting past it gives a reload still
		// running time to finish before the count is checked again.
		long settled = System.currentTimeMillis() + 1500;
		Ui.until(() -> System.currentTimeMillis() > settled);
		assertEquals(20, wall.getCount());
		thumbnail(photos, 1);
		// Position 1 is the second cell, hence 2/20 in the title; thumbnail() runs first because
		// the viewer reads the file the grid downloaded.
		LJNImgItemActivity viewer = tapPhoto(photos, 1, LJNImgItemActivity.class);
		assertEquals("产品图片           2/20", text(viewer, R.id.global_title));
		assertEquals(640, Phone.shown((ViewPager) viewer.findViewById(R.id.view_pager)));
		// Renames to B改名 and moves the photo to album row 2: the page moves on to 产品图18, the total
		// falls from 20 to 19, and album id 3 then lists the new name.
		edit(viewer, R.id.edit_img, "B改名", 2, AlertDialog.BUTTON_POSITIVE);
		Ui.until(() -> "产品图18".equals(text(viewer, R.id.page_text)));
		assertEquals("产品图片           2/19", text(viewer, R.id.global_title));
		assertTrue(album("3").contains("B改名"));
		viewer.findViewById(R.id.imgShare).performClick();
		assertTrue(Phone.shared().contains("imageUrl=http://www.portal.example/img/photo_18_640x480.png"));
		// Storage is marked mounted before the camera option is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos.findViewById(R.id.camera_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照, then cancelled in the camera
		// The camera must be handed a content URI from the app's own FileProvider authority as
		// EXTRA_OUTPUT.
		Intent shot = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals("com.galtefen.hy88.fileprovider", ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		shadowOf(photos).receiveResult(shot, Activity.RESULT_CANCELED, null);
		Phone.pick(photos, R.id.camera_img);
		// Trace: 20 photos, minus the one moved away, gives 19, and the pick adds one back to 20,
		// so the check is that the first item is the new 新照片 photo rather than that the count
		// grows.
		Ui.until(() -> wall.getCount() == 20 && ((PhotoImage) wall.getItemAtPosition(0)).getImageName().startsWith("新照片"));
		assertEquals("添加图片成功！", ShadowToast.getTextOfLatestToast());
		// showedToast checks every toast shown so far, so the cancelled shot must not have been
		// reported as a failed upload either.
		assertFalse(ShadowToast.showedToast("添加图片失败！"));

		Phone.picked = null; // a gallery entry with no file path
		photos.findViewById(R.id.camera_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is the gallery; the result carries only a media content URI, and the screen must
		// stay open after it.
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertFalse(photos.isFinishing());
	}

	/**
	 * Starts the C grid from the list's intent, redirected by demoAlbum, and checks the upload,
	 * viewer title, share and delete.
	 */
	@Test
	public void theCGridAndViewerDoEveryJobWhenStartedDirectly() throws Exception {
		MyPhoneGridView photos = demoAlbum(MyAlbumActivity.class, MyPhoneGridView.class);
		// imgbtn_text is the C grid's add button; one pick raises the count from 20 to 21.
		Phone.pick(photos, R.id.imgbtn_text);
		Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == 21);
		assertEquals("添加图片成功！", ShadowToast.getTextOfLatestToast());
		thumbnail(photos, 1);
		MyPhoneImageView viewer = tapPhoto(photos, 1, MyPhoneImageView.class);
		assertEquals("产品图片           2/21", text(viewer, R.id.global_title));
		assertEquals(640, Phone.shown((ViewPager) viewer.findViewById(R.id.view_pager)));
		// btn_right shares here; position 1 now holds photo_20, because the upload put the new
		// photo first and 产品图20 was position 0 before.
		viewer.findViewById(R.id.btn_right).performClick();
		assertTrue(Phone.shared().contains("imageUrl=http://www.portal.example/img/photo_20_640x480.png"));
		// Null name, row 0 and BUTTON_NEUTRAL delete the photo: the page shows 产品图19, the total
		// falls from 21 to 20, and album id 1 no longer lists 产品图20.
		edit(viewer, R.id.imgbtn_right, null, 0, AlertDialog.BUTTON_NEUTRAL);
		Ui.until(() -> "产品图19".equals(text(viewer, R.id.page_text)));
		assertEquals("产品图片           2/20", text(viewer, R.id.global_title));
		assertFalse(album("1").contains("产品图20"));
	}

	/** 拍照 in the C grid gives the camera a FileProvider URI (a file:// one ends the app from Android 7 on); the shot is uploaded. */
	@Test
	public void theCGridUploadsAShot() throws Exception {
		// Phone.shoot takes the camera path, and the grid must grow from 20 to 21 with the success
		// toast shown.
		MyPhoneGridView photos = demoAlbum(MyAlbumActivity.class, MyPhoneGridView.class);
		Phone.shoot(photos, R.id.imgbtn_text);
		Ui.until(() -> ((GridView) photos.findViewById(R.id.Myphoto_wall)).getCount() == 21);
		assertEquals("添加图片成功！", ShadowToast.getTextOfLatestToast());
	}
}
