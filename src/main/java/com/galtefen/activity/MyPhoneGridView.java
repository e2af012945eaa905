/*
 * Shows the photos of one album in a grid and lets the user add a photo by camera or from the
 * gallery. The launching intent names the album with a title, an index into albumList.photomenu
 * and an id that is passed to albumUtil.getPhotoList. getimageList fetches pages on a worker
 * thread and posts them to myHandler as message 3, which refills PhotoList and rebuilds the
 * adapter. Uploads also run on worker threads and report success or failure as messages 1 and 2,
 * and a success triggers a reload.
 */
package com.galtefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.example.autolistview.utils.Camera;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.hy88.R;
import com.galtefen.model.PhotoWallAdapter;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/********************************************************************************************************
 * 显示相册 —— 显示相册中的所有的相片
 */
public class MyPhoneGridView extends BaseActivity {

	private GridView mPhotoWall;
	// 在相片墙界面添加图片后返回相片墙界面刷新相册
	private PhotoWallAdapter adapter;
	private Bitmap bitmap;

	/**
	 * 使用照相机拍照获取图片
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 0;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;
	private int index;
	private String photoMenuId;

	/**
	 * Created on the main thread, so its messages run there. what 1 means an upload succeeded, 2
	 * means it failed, and 3 means a reload finished, with the photo list in obj.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// getimageList empties PhotoList at once, so newSize is always 0 here and the test
				// comes down to size != 0. For example, 5 photos before gives 5 != 0, and the
				// emptied grid is invalidated. size is non-zero only after a message 3 has run
				// loadData, so adapter is set whenever it is used.
				int size = PhotoList.size();
				getimageList();
				int newSize = PhotoList.size();
				// 延迟刷新相片墙
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadData();
					}
				}, 1000);
				if (size != newSize && size != 0) {

					adapter.notifyDataSetInvalidated();
				}
				Toast.makeText(MyPhoneGridView.this, "添加图片成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MyPhoneGridView.this, "添加图片失败！",
						Toast.LENGTH_LONG).show();

				break;

			case 3:
				// The contents are replaced in place; loadData then builds a fresh adapter over
				// the list and shows the empty-album toast if nothing came back.
				PhotoList.clear();
				PhotoList.addAll((List<PhotoImage>) msg.obj);
				loadData();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Declared after myHandler, but the handler reads it only when messages arrive, by which time
	 * the field is initialized.
	 */
	private List<PhotoImage> PhotoList = new ArrayList<PhotoImage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gridview);

		initTitleBar();
		showBtnText();

		Intent intent = getIntent();
		String result = intent.getStringExtra("photoMenuName");
		// Defaults to 0 when the extra is absent; getimageList checks it against
		// albumList.photomenu, and both upload paths use it to look up the target album id.
		index = intent.getIntExtra("photoMenuIndex", 0);
		photoMenuId = intent.getStringExtra("photoMenuId");
		// The first load is left to onResume, which always follows onCreate.
		changeTitleText(result);

	}

	/**
	 * Looks up the grid and builds a new adapter on every call, so each reload replaces the
	 * previous adapter.
	 */
	public void loadData() {

		mPhotoWall = (GridView) findViewById(R.id.Myphoto_wall);
		adapter = new PhotoWallAdapter(this, 0, PhotoList, mPhotoWall);
		mPhotoWall.setAdapter(adapter);
		if (PhotoList == null || PhotoList.size() == 0) {
			Toast.makeText(getApplicationContext(), "该相册没有相片！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void showBtnText() {
		// The inherited imgbtn_text becomes a camera button that opens a two-item chooser: index 0
		// takes a photo and index 1 picks one from the gallery.
		imgbtn_text.setVisibility(View.VISIBLE);
		imgbtn_text.setImageResource(R.drawable.camera);
		imgbtn_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MyPhoneGridView.this)
						.setTitle("选择相片")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[] { "拍照", "从相册选择" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											camera();
											break;
										case 1:
											gallery();
											break;

										}
									}

								}).setNegativeButton("取消", null).show();

			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same reload pattern as message 1: getimageList empties the list, so a grid that had
		// photos is invalidated until message 3 refills it; on the first resume size is 0 and
		// adapter is not touched.
		int size = PhotoList.size();
		getimageList();
		int newSize = PhotoList.size();
		if (size != newSize && size != 0) {

			adapter.notifyDataSetInvalidated();
		}
	}

	// 从服务器上获取该相册所有的相片
	public void getimageList() {
		// Clearing the list empties the grid until the reload's photos arrive.
		PhotoList.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each reload fetches into its own list with its own page counter, so reloads that
				// overlap neither mix pages nor touch the list the grid shows.
				List<PhotoImage> photos = new ArrayList<PhotoImage>();
				int page = 1;
				// Photos come in pages of 16. When the total is above 16, total/16 pages (rounded
				// up) are fetched; for example, a total of 40 fetches pages 1 to 3. Otherwise only
				// page 1 is fetched.
				if (albumList.photomenu != null
						&& albumList.photomenu.size() != 0
						&& index < albumList.photomenu.size()
						&& albumList.photomenu.get(index).getTotal() > 16) {
					for (int i = 1; i <= (albumList.photomenu.get(index)
							.getTotal() + 15) / 16; i++) {
						albumUtil.getPhotoList(photoMenuId, page, photos);
						page++;
					}
				} else {
					albumUtil.getPhotoList(photoMenuId, page, photos);
				}
				// The worker thread cannot touch views or the list, so both are handed back to the
				// handler.
				myHandler.obtainMessage(3, photos).sendToTarget();
			}

		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 从相册中选择
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 拍照获取图片
	public void camera() {
		// When external storage is missing, no output file is set, and the result branch then
		// shows the no-storage toast instead of uploading.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (ImageUtil.hasSdcard()) {
			// The camera writes to a fixed file on external storage, given through the FileProvider
			// from API 24 on (a file:// URI there ends the app). The camera result branch reads the
			// same path back.
			File photo = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Camera.fileUri(this, photo));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch does not check resultCode; it relies on data being null to skip a
		// pick that returned nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {

			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				// A null cursor yields -1, while getColumnIndexOrThrow throws rather than return
				// -1 if the DATA column is missing. The guard below returns when there is no
				// cursor, no first row or a null path, and nothing is uploaded.
				int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()
						|| actualimagecursor.isNull(actual_image_column_index)) {
					return;
				}
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				// Uploaded on a worker thread into the album at index; the handler gets 1 on
				// success and 2 on failure, and only success reloads the grid.
				final File tempFile = new File(img_path);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (albumUtil.saveFile(tempFile,
								albumList.photomenu.get(index).getAlbumId())) {
							myHandler.sendEmptyMessage(1);
						}
						else {
							myHandler.sendEmptyMessage(2);
						}
						
					}

				}).start();
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// Storage is checked again at result time, and without it the toast is shown and
			// nothing is uploaded.
			if (ImageUtil.hasSdcard()) {
				final File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (albumUtil.saveFile(tempFile,
								albumList.photomenu.get(index).getAlbumId())) {
							myHandler.sendEmptyMessage(1);
						}
						else {
							myHandler.sendEmptyMessage(2);
						}
					}

				}).start();
			} else {
				Toast.makeText(MyPhoneGridView.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
