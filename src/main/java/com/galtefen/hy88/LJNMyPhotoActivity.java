/*
 * Shows the photos of one album in a grid and lets the user add a photo to it from the camera or
 * the gallery. The intent extras read in onCreate choose the album: index picks an entry of
 * albumList.photomenu, and photoMenuId is passed to the page loader. getimageList fetches pages on
 * a worker thread and hands them to myHandler as message 3, which refills PhotoList and rebuilds
 * the grid through loadData on the UI thread. Uploads also run on worker threads and report back
 * as message 1 or 2; message 1 loads the list again.
 */
package com.galtefen.hy88;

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
import com.galtefen.model.PhotoWallAdapter;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LJNMyPhotoActivity extends LJNBaseActivity {

	private GridView mPhotoWall;
	private PhotoWallAdapter adapter;
	private Bitmap bitmap;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 0;
	private static final int PHOTO_REQUEST_GALLERY = 1;
	private String photoMenuId;
	private int index;
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Background loads and uploads post here to touch the list, adapter and toasts: what 1 is a
	 * finished upload, 2 a failed one, and 3 a loaded photo list carried in obj.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// getimageList clears PhotoList at once and fills it later, so sizeAfter is 0
				// here, and a list that held photos is invalidated until the new set arrives.
				int sizeBefore = PhotoList.size();
				getimageList();
				int sizeAfter = PhotoList.size();

				// Rebuilds the grid from PhotoList one second later, in addition to the rebuild
				// that message 3 does when the load finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						loadData();

					}
				}, 1000);

				if (sizeBefore != sizeAfter) {
					// A non-zero old size means message 3 has already run loadData, so adapter is
					// set.
					if (sizeBefore != 0) {
						adapter.notifyDataSetInvalidated();
					}

				}
				Toast.makeText(LJNMyPhotoActivity.this, "添加图片成功！",
						Toast.LENGTH_LONG).show();

				break;
			case 2:
				Toast.makeText(LJNMyPhotoActivity.this, "添加图片失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Only the contents change, not the list object, so the adapter built over it sees
				// the new photos.
				PhotoList.clear();
				PhotoList.addAll((List<PhotoImage>) msg.obj);
				loadData();
				break;
			default:
				break;
			}
		}
	};
	private List<PhotoImage> PhotoList;

	/**
	 * Builds a fresh adapter over PhotoList on every call instead of notifying the old one.
	 */
	public void loadData() {

		mPhotoWall = (GridView) findViewById(R.id.Myphoto_wall);
		adapter = new PhotoWallAdapter(this, 0, PhotoList, mPhotoWall);
		mPhotoWall.setAdapter(adapter);

		if (PhotoList == null || PhotoList.size() == 0) {
			Toast.makeText(this, "该相册没有相片！", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_my_photo);
		// Must exist before onResume, which reads its size right after onCreate.
		PhotoList = new ArrayList<PhotoImage>();
		initView();
		initEvent();
		showCamera();
		Intent intent = getIntent();
		String result = intent.getStringExtra("photoMenuName");
		// index defaults to 0 when the extra is missing; it and photoMenuId are set here before
		// onResume starts the first load.
		index = intent.getIntExtra("photoMenuIndex", 0);

		photoMenuId = intent.getStringExtra("photoMenuId");
		changeTitleText(result);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.camera_img:
			new AlertDialog.Builder(this)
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
									default:
										break;
									}

								}
							}).setNegativeButton("取消", null).show();
			break;
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the screen, including the first start and the return from the
		// camera or gallery; on the first start sizeBefore is 0, so no invalidate runs before an
		// adapter exists.
		int sizeBefore = PhotoList.size();
		getimageList();
		int sizeAfter = PhotoList.size();

		if (sizeBefore != sizeAfter) {
			if (sizeBefore != 0) {
				adapter.notifyDataSetInvalidated();
			}

		}

	}

	public void getimageList() {

		PhotoList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// this load's own list and page counter; PhotoList changes on the UI thread only (case 3)
				List<PhotoImage> photos = new ArrayList<PhotoImage>();
				int page = 1;
				// Albums with more than 16 photos are fetched page by page; the bounds checks keep
				// get(index) inside albumList.photomenu.
				if (albumList.photomenu != null
						&& albumList.photomenu.size() != 0
						&& index < albumList.photomenu.size()
						&& albumList.photomenu.get(index).getTotal() > 16) {
					// Pages are the total divided by 16, rounded up: a total of 40 gives (40 + 15)
					// / 16 = 3 calls, for pages 1 to 3, while a total of 16 or fewer takes the
					// single-call branch.
					for (int i = 1; i <= (albumList.photomenu.get(index)
							.getTotal() + 15) / 16; i++) {
						// Each call gets the same photos list, so all pages travel in the one
						// message.
						albumUtil.getPhotoList(photoMenuId, page, photos);
						page++;
					}
				} else {
					albumUtil.getPhotoList(photoMenuId, page, photos);
				}
				myHandler.obtainMessage(3, photos).sendToTarget();
			}
		}).start();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/*
	 * 从图库获取图片
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/*
	 * 从相机获取图片
	 */
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (ImageUtil.hasSdcard()) {
			// from API 24 on the file is given through the FileProvider (a file:// URI there ends the app)
			File photo = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Camera.fileUri(this, photo));
		}
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * The gallery branch runs for any result code when data is present; the camera branch needs
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {

			// 从相册返回的结果中，得到的结果是一个URI
			if (data != null) {
				// 得到URI
				Uri uri = data.getData();// 您选择的图片的路径
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询媒体库中该图片的文件路径
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				// 获得图片路径所在列的索引值
				int actual_image_column_index = actualimagecursor == null ? -1
						: actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// 最后根据索引值获取图片路径
				if (actual_image_column_index != -1 && actualimagecursor.moveToNext()
						&& actualimagecursor.getString(actual_image_column_index) != null) {
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					final File tempFile = new File(img_path);
					new Thread(new Runnable() {

						@Override
						public void run() {

							if (albumUtil.saveFile(tempFile,
									albumList.photomenu.get(index).getAlbumId())) {
								myHandler.sendEmptyMessage(1);
							} else {
								myHandler.sendEmptyMessage(2);
							}
						}

					}).start();

				}

			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据

			if (ImageUtil.hasSdcard()) {
				// Same path that camera() gave the camera app as its output, so this reads the
				// photo it just wrote.
				final File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (albumUtil.saveFile(tempFile,
								albumList.photomenu.get(index).getAlbumId())) {
							myHandler.sendEmptyMessage(1);
						} else {
							myHandler.sendEmptyMessage(2);
						}
					}

				}).start();
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
