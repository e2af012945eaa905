package com.galtefen.albums;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.galtefen.hy88.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The phone's gallery and camera as the album screens meet them; a picked image comes back as a media-store URI whose DATA is a file. */
public class Phone extends ContentProvider {
	static File picked;

	/** Taps the camera button, chooses "拍照" and, as the camera app, writes a photo where the output URI points. */
	static void shoot(Activity screen, int button) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.galtefen.hy88.fileprovider", out.getAuthority());
		File photo = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
		ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
	}

	/** Taps the camera button, chooses "从相册选择" and hands back a real image file as the gallery would. */
	static void pick(Activity screen, int button) throws Exception {
		picked = new File(Environment.getExternalStorageDirectory(), "DCIM/mine.png");
		picked.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picked);
		Robolectric.setupContentProvider(Phone.class, "media");
		screen.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Width of the image on the viewer's current page (the pager adds it first), 0 while none. */
	static int shown(ViewPager pager) {
		ImageView page = pager.getChildCount() == 0 ? null : (ImageView) pager.getChildAt(0).findViewById(R.id.zoom_image_view);
		return page == null || page.getDrawable() == null ? 0 : page.getDrawable().getIntrinsicWidth();
	}

	/** What the last share through the share stand-in carried. */
	static String shared() {
		String last = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			last = item.msg;
		}
		return last;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { picked == null ? null : picked.getPath() });
		return cursor;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return "image/png"; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
