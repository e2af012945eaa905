/*
 * Shows an album's photos full-screen in a ViewPager. It starts at the index passed in the
 * launching Intent and lets the user share, rename, move or delete the photo on screen. imageList
 * and cacheList are parallel lists that share length and index, and pageAge is the shared index of
 * the current page used by the title, caption, sharing and dialog actions. Each page downloads its
 * large image through Glide in an AsyncTask. Dialog actions run the album call on a plain thread
 * and post a result code to myHandler, which updates the lists and views on the main thread.
 */
package com.galtefen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.autolistview.utils.PhotoAlbum;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.dialog.CustomDialog;
import com.galtefen.hy88.R;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ZoomImageView;
import com.galtefen.utils.shareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgItemActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private TextView pageText;
	/**
	 * Index of the photo on screen, taken from the Intent and updated in onPageSelected; every
	 * action uses it to pick the entry in both imageList and cacheList.
	 */
	private int pageAge;
	private ImageView updateImage;
	/**
	 * Static, so one value is shared by all instances of this activity; onCreate sets it to the
	 * photo the viewer opened on.
	 */
	public static PhotoImage image;
	private List<PhotoImage> imageList = new ArrayList<PhotoImage>();
	/**
	 * One CacheInfo per photo at the same index as imageList; removals must hit both lists
	 * together or the indexes drift apart.
	 */
	private List<CacheInfo> cacheList = new ArrayList<CacheInfo>();
	/**
	 * Result codes posted by the dialog's worker threads: 1 delete succeeded, 2 delete failed, 3
	 * rename succeeded, 4 rename or move failed, 5 moved to another album. Handling them here
	 * keeps list and view changes on the main thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// pageAge is left unchanged, so after the removal it names the photo that followed
				// the deleted one.
				imageList.remove(pageAge);
				cacheList.remove(pageAge);
				// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its
				// pages instead of keeping views for removed photos.
				adapter.notifyDataSetChanged();
				if (imageList !=null && imageList.size()>0) {
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else {
					// An empty album view has nothing left to show, so the activity closes.
					finish();
				}
				Toast.makeText(ImgItemActivity.this, "删除照片成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ImgItemActivity.this, "删除照片失败！",
						Toast.LENGTH_LONG).show();

				break;
			case 3:
				adapter.notifyDataSetChanged();
				if (imageList !=null && imageList.size()>0) {
					// Copies the name typed in the dialog into the local model so the caption
					// shows it without reloading the list.
					imageList.get(pageAge).setImageName(builder.getImageName());
					pageText.setText(builder.getImageName());
				}
				Toast.makeText(ImgItemActivity.this, "修改照片成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(ImgItemActivity.this, "修改照片失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				// A photo moved to another album leaves this album's view the same way a deleted
				// one does.
				imageList.remove(pageAge);
				cacheList.remove(pageAge);
				adapter.notifyDataSetChanged();
				if (imageList !=null && imageList.size()>0) {
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else {
					finish();
				}
				Toast.makeText(ImgItemActivity.this, "修改照片成功！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	private CustomDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_message_item);
		initView();
		initEvent();
		showEditAndShare();

		Intent intent = getIntent();
		// Each photo gets a fresh empty CacheInfo, so both lists start with equal length.
		Object[] photoImages = (Object[]) intent.getSerializableExtra("photoImage");
		if (photoImages != null && photoImages.length > 0) {
			for (int i = 0; i < photoImages.length; i++) {
				PhotoImage image = (PhotoImage) photoImages[i];
				imageList.add(image);
				cacheList.add(new CacheInfo());
			}
		}
		// The "Image" extra is the start index, defaulting to 0; get throws if it is outside
		// imageList, including when the list is empty.
		image = imageList.get(intent.getIntExtra("Image", 0));
		updateImage = (ImageView) findViewById(R.id.updateImage);
		pageAge = getIntent().getIntExtra("Image", 0);
		pageText = (TextView) findViewById(R.id.page_text);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(pageAge);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// The title is the album name, a run of spaces, then the 1-based position over the count;
		// index 2 of 5 gives "3/5".
		changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
		pageText.setText(image.getImageName());

	}
	private ViewPagerAdapter adapter;

	/**
	 * Matches the current photo's album id against albumList.photomenu in order and returns the
	 * first match, or null when imageList is empty or no id matches.
	 */
	public PhotoAlbum getPhotomenu(){
		if (imageList !=null && imageList.size()>0) {
			String id = imageList.get(pageAge).getAlbum_id();
			for (int i = 0; i < albumList.photomenu.size(); i++) {
				if (id.equals(albumList.photomenu.get(i).albumId)) {
					return albumList.photomenu.get(i);
				}
			}
		}
		return null;

	}
	/**
	 * Index in albumList.photomenu of the current photo's album; the dialog uses it to preselect
	 * the spinner and later to tell a plain rename from a move.
	 */
	public int getPhotomenuid(){
			String id = imageList.get(pageAge).getAlbum_id();
			for (int i = 0; i < albumList.photomenu.size(); i++) {
				if (id.equals(albumList.photomenu.get(i).albumId)) {
					return i;
				}
			}
		return (Integer) null;

	}

	/**
	 * ViewPager的监听方法，当前所显示图片的位置发生变化时，在这个方法中就可以重新给TextView赋值了
	 */
	@Override
	public void onPageSelected(int currentPage) {
		// Clamps to the last index: with 4 photos, pages 0 to 2 are kept as given and anything
		// from 3 up becomes 3.
		if (currentPage < imageList.size() - 1) {
			pageAge = currentPage;
		} else {
			pageAge = imageList.size() - 1;
		}
		changeTitleText(getPhotomenu().albunName+"           "+(currentPage+1)+"/"+imageList.size());
		pageText.setText(imageList.get(pageAge).getImageName());
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Per-page download state: the source URL, the local file path once fetched, and the page view
	 * waiting for the image.
	 */
	private class CacheInfo {
		public String imageUrl = null;
		public Bitmap bitmap = null;
		public String path = null;
		public ZoomImageView view = null;

		/**
		 * Detaching the view means a download that finishes later has nowhere to draw.
		 */
		public void clear() {
			imageUrl = null;
			bitmap = null;
			path = null;
			view = null;
		}
	}

	/**
	 * ViewPager的适配器
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImgItemActivity.this).inflate(R.layout.zoom_image_layout, null);
			ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
			CacheInfo cacheInfo = cacheList.get(position);
			// A cached bitmap is used only when its path is also set; otherwise the new view and
			// URL are recorded and a download fills the view when done.
			if (cacheInfo.bitmap != null && cacheInfo.path != null) {
				zoomImageView.setImageBitmap(cacheInfo.bitmap);
			} else {
				cacheInfo.view = zoomImageView;
				cacheInfo.imageUrl = imageList.get(position).getImageBigUrl();
				new getImageCacheAsyncTask(ImgItemActivity.this).execute(cacheInfo);
			}
			// Returning the same view that was added is what isViewFromObject relies on to match
			// pages to their keys.
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			/**
			 * 在这里释放图片所占的内存空间
			 */
			View view = (View) object;
			((ViewPager) container).removeView(view);
			// Clearing lets a page that scrolls back into view download again. After a removal the
			// old last position has no entry left.
			if (position < cacheList.size()) {
				CacheInfo cacheInfo = cacheList.get(position);
				cacheInfo.clear();
			}
		}
		 @Override  
        public int getItemPosition(Object object) {  
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and
            // recreates them; this is how removals reach the screen.
            return POSITION_NONE;  
        }  
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgShare:
			// Passes both the remote URL and the downloaded file path; path stays null until that
			// page's download has finished.
			shareUtil.ShareImage(imageList.get(pageAge).getImageBigUrl(), cacheList.get(pageAge).path, this);
			break;
		case R.id.edit_img:
			showAlertDialog(v);
			break;
		}
	}

	/**
	 * 显示图片管理对话框（重命名、移动或删除当前图片）
	 *
	 * @param view
	 */
	public void showAlertDialog(View view) {
		// Kept in a field because myHandler reads the edited name from it after the worker thread
		// ends.
		builder = new CustomDialog.Builder(this);
		builder.setMessage("这个就是自定义的提示框");
		builder.setTitle("图片管理");
		// Prefills the name field only when the photo has a non-empty name.
		if (imageList.get(pageAge).getImageName() != null && !imageList.get(pageAge).getImageName().equals("")) {
			builder.setImageName(imageList.get(pageAge).getImageName());
		}
		builder.setSpniner(getPhotomenuid());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The album calls run off the main thread, and results come back as myHandler
				// codes instead of touching views here.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// If the chosen album is the current one, only the name is updated.
						// Otherwise && skips movePhoto when the rename fails, so a move is tried
						// only after a successful rename.
						if ((int) builder.getSpringid() == getPhotomenuid()) {
							if (albumUtil.updatePhoto(imageList.get(pageAge).id,builder.getImageName())) {
							myHandler.sendEmptyMessage(3);
								
							}else {
								myHandler.sendEmptyMessage(4);
								
							}
						}else{
							if (albumUtil.updatePhoto(imageList.get(pageAge).id,builder.getImageName()) && albumUtil.movePhoto(imageList.get(pageAge).id,albumList.photomenu.get((int) builder.getSpringid()).getAlbumId())) {
							myHandler.sendEmptyMessage(5);

							}else{
								
								myHandler.sendEmptyMessage(4);
							}
						}
					}
				}).start();
				
				// The dialog closes at once while the thread keeps running; the toast arrives
				// later through myHandler.
				dialog.dismiss();
				
			}
		});

		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setDeleteButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// On success, code 1 removes the photo from both lists on the main thread.
						if (albumUtil.deletePhoto(imageList.get(pageAge).id)) {
							myHandler.sendEmptyMessage(1);

						}else {
							myHandler.sendEmptyMessage(2);

						}
					}
				}).start();
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Fetches one page's image on a background thread, then decodes the file into that page's view
	 * on the main thread.
	 */
	private class getImageCacheAsyncTask extends AsyncTask<CacheInfo, Void, File> {
		private final Context context;
		private CacheInfo cacheInfo;

		public getImageCacheAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected File doInBackground(CacheInfo... params) {
			cacheInfo = params[0];
			File file = null;
			try {
				// Integer.MIN_VALUE for width and height asks Glide for the original size; any
				// exception is swallowed and leaves file null.
				file = Glide.with(context).load(cacheInfo.imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			} catch (Exception ex) {
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// A page swiped away meanwhile has no view left to show the image in.
			if (result != null && cacheInfo.view != null) {
				String path = result.getPath();
				// Storing the path lets the share action send the local file for this page.
				cacheInfo.path = path;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				cacheInfo.view.setImageBitmap(bmp);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
