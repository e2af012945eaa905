/*
 * getView shows a photo from a bitmap cache shared by every adapter instance, or a placeholder
 * while load queues its URL; a per-adapter set allows one pending job per URL. Jobs run on a
 * static three-thread pool: fetch reuses or downloads the full file and decodeThumbnail scales it.
 * The bitmap is then posted to the main thread, which caches it and updates whichever cell still
 * carries that URL as its tag, so a recycled cell now showing another photo is left alone.
 */
package com.galtefen.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.autolistview.utils.PhotoImage;
import com.galtefen.activity.ImgItemActivity;
import com.galtefen.activity.MyPhoneGridView;
import com.galtefen.activity.MyPhoneImageView;
import com.galtefen.hy88.LJNBaseActivity;
import com.galtefen.hy88.LJNImgItemActivity;
import com.galtefen.hy88.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photo wall of one album: a square thumbnail per photo. Each photo's full image is downloaded
 * once to <external storage>/PhotoWallFalls/<last segment of imageBigUrl> (where the photo viewers
 * read it back) and shown scaled down. Clicking a photo opens the viewer of the grid's version on it:
 * LJNImgItemActivity from a B (LJN) screen, MyPhoneImageView from MyPhoneGridView, else ImgItemActivity.
 */
public class PhotoWallAdapter extends ArrayAdapter<PhotoImage> {

	private static final String TAG = "PhotoWallAdapter";
	/**
	 * Shared by all adapters, so at most three downloads or decodes run at once across every photo
	 * wall.
	 */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);
	/**
	 * The budget is an eighth of the heap limit, counted in bytes by sizeOf; a 256 MB limit gives
	 * about 32 MB of thumbnails before the least recently used are evicted.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private final GridView photoWall;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> loading = new HashSet<String>();

	public PhotoWallAdapter(Context context, int textViewResourceId, final List<PhotoImage> objects,
			GridView photoWall) {
		super(context, textViewResourceId, objects);
		this.photoWall = photoWall;
		photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), getContext() instanceof LJNBaseActivity ? LJNImgItemActivity.class
						: getContext() instanceof MyPhoneGridView ? MyPhoneImageView.class : ImgItemActivity.class);
				// The viewer receives every photo of the list as an array, and the clicked index
				// under "Image".
				intent.putExtra("photoImage", objects.toArray());
				intent.putExtra("Image", position);
				// Android refuses to start an activity from a context that is not an Activity
				// unless FLAG_ACTIVITY_NEW_TASK is set.
				if (!(getContext() instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells are 110 dp tall and as wide as their column; at density 2.0 that is 220 px.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
					getContext().getResources().getDisplayMetrics());
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, size));
		}
		String url = getItem(position).getImageBigUrl();
		// Tagging before the cache check replaces the tag a recycled cell had, so load's callback
		// finds only the cell now showing this URL.
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder also clears the bitmap of the cell's previous photo; a null URL
			// stays on the placeholder and is never loaded.
			imageView.setImageResource(R.drawable.empty_photo);
			if (url != null) {
				load(url);
			}
		}
		return imageView;
	}

	/** Local file of a photo URL, as the photo viewers compute it. */
	private static String getImagePath(String imageUrl) {
		String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		return Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/" + name;
	}

	private void load(final String url) {
		synchronized (loading) {
			// add fails when the URL is already pending, so scrolling back and forth does not
			// queue duplicates.
			if (!loading.add(url)) {
				return;
			}
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The URL is released even on failure, so a later getView of that photo
						// tries again.
						synchronized (loading) {
							loading.remove(url);
						}
						if (bitmap == null) {
							return;
						}
						memoryCache.put(url, bitmap);
						// Null when the cell scrolled away or now shows another URL; the bitmap
						// still stays cached.
						ImageView view = (ImageView) photoWall.findViewWithTag(url);
						if (view != null) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Downloads the image to its PhotoWallFalls file unless it is there, then decodes a thumbnail. */
	private static Bitmap fetch(String url) {
		File file = new File(getImagePath(url));
		try {
			if (!file.exists() || file.length() == 0) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				// Bytes go to a .part file and are renamed only after the whole stream is copied,
				// so the final name never holds a half-written download.
				File tmp = new File(file.getPath() + ".part");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				tmp.renameTo(file);
			}
			return decodeThumbnail(file.getPath(), 240);
		} catch (Exception e) {
			Log.w(TAG, "image " + url + ": " + e);
			return null;
		}
	}

	private static Bitmap decodeThumbnail(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while both sides would stay at least reqSize: 1000x800 with 240 stops at sample
		// 2, since another halving gives 250 and 200, and decodes 500x400; unreadable bounds skip
		// the loop.
		while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
