/*
 * Shows the photos of one album in a grid and uploads new photos from the camera or gallery. The
 * intent from MyAlbumActivity supplies the album id, name and index, and the index selects this
 * album in the shared albumList.photomenu. Each onResume calls getimageList, which fetches pages
 * on a background thread and posts message 3. The handler for that message replaces PhotoList and
 * rebuilds the grid in loadData. A chosen photo goes through onActivityResult to doUploadFile,
 * which compresses and saves it in the background. It then posts message 1 (reload and success
 * toast) or message 2 (failure toast).
 */
package com.galtefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.example.autolistview.utils.Camera;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.model.PhotoWallAdapter;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.FileUtils;
import com.galtefen.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyPhotoActivity extends BaseActivity {
	/**
	 * Position of this album in albumList.photomenu; it is 0 when the extra is missing.
	 */
	private int index;
	/**
	 * The list the grid adapter shows. It is changed only on the main thread: cleared in
	 * getimageList and refilled by message 3.
	 */
	private List<PhotoImage> PhotoList = new ArrayList<PhotoImage>();
	private String photoMenuId;
	private GridView mPhotoWall;
	private PhotoWallAdapter adapter;

	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 0;
	private static final int PHOTO_REQUEST_GALLERY = 1;
	private static final int PHOTO_REQUEST_CUT = 3;

	// 临时图片文件名称
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * The compressed copy goes to this fixed name in the temp folder and is overwritten on every
	 * upload.
	 */
	private static final String PHOTO_FILE_COMPRESSED_NAME = "temp_photo_compressed.jpg";

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photo);
		initView();
		initEvent();
		showCamera();
		Intent intent = getIntent();
		String result = intent.getStringExtra("photoMenuName");
		index = intent.getIntExtra("photoMenuIndex", 0);
		photoMenuId = intent.getStringExtra("photoMenuId");
		changeTitleText(result);
	}

	public void loadData() {
		// A new adapter is built on each call, so every reload replaces the grid rather than
		// updating it. The toast appears whenever a reload finds the album empty.
		mPhotoWall = (GridView) findViewById(R.id.Myphoto_wall);
		adapter = new PhotoWallAdapter(this, 0, PhotoList, mPhotoWall);
		mPhotoWall.setAdapter(adapter);
		// 相册为空时提示
		if (PhotoList == null || PhotoList.size() == 0) {
			Toast.makeText(this, "该相册没有相片！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Choice 0 takes a photo, choice 1 picks one from the gallery, and cancel does nothing.
		if (v.getId() == R.id.camera_img) {
			new AlertDialog.Builder(this).setTitle("选择相片")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:/* 拍照 */
								camera();
								break;
							case 1:/* pick from gallery */
								gallery();
								break;
							}
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getimageList empties PhotoList at once and refills it only later through message 3, so
		// newSize is 0 here. The grid is invalidated only when it was showing photos, and a
		// nonzero size also means loadData has already created the adapter.
		int size = PhotoList.size();
		getimageList();
		int newSize = PhotoList.size();
		if (size != newSize && size != 0) {
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 获取相册里面相片list
	 */
	public void getimageList() {
		// 清除数据
		PhotoList.clear();
		new Thread(new Runnable() {
			public void run() {
				// Each reload fetches into its own list with its own page counter, so reloads that
				// overlap neither mix pages nor touch the list the grid shows.
				List<PhotoImage> photos = new ArrayList<PhotoImage>();
				int page = 1;
				// Albums with more than 16 photos are fetched page by page, total / 16 pages rounded
				// up; a total of 40 gives pages 1 to 3.
				if (albumList.photomenu != null
						&& albumList.photomenu.size() != 0
						&& index < albumList.photomenu.size()
						&& albumList.photomenu.get(index).getTotal() > 16) {
					for (int i = 1; i <= ((albumList.photomenu
							.get(index).getTotal() + 15) / 16); i++) {
						albumUtil.getPhotoList(photoMenuId, page,
								photos);
						page++;
					}
				} else {
					// Otherwise only page 1 is fetched; this also happens when albumList.photomenu
					// is null, empty or shorter than index.
					albumUtil.getPhotoList(photoMenuId, page, photos);
				}
				// Message 3 puts the photos in the list and builds the grid on the main thread once
				// fetching ends.
				myHandler.obtainMessage(3, photos).sendToTarget();
			}
		}).start();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs after a successful upload with the same size check as onResume, then
				// reloads. loadData also runs once more 1000 ms later, through a Handler on the
				// main looper.
				int size = PhotoList.size();
				getimageList();
				int newSize = PhotoList.size();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadData();
					}
				}, 1000);

				if (size != newSize && size != 0) {
					adapter.notifyDataSetInvalidated();
				}
				Toast.makeText(MyPhotoActivity.this, "添加图片成功！", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				Toast.makeText(MyPhotoActivity.this, "添加图片失败！", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				// The list comes from the fetch thread. Clearing first leaves only one reload's
				// photos, and if two reloads overlap, the later message wins.
				PhotoList.clear();
				PhotoList.addAll((List<PhotoImage>) msg.obj);
				loadData();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void gallery() {
		Camera.gallery(this);
	}

	public void camera() {
		Camera.camera(this);
	}
	
	/**
	 * 拍照或从相册中返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick is turned into a file path through the MediaStore DATA column. A null
		// cursor, an empty result or a null path uploads nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (actual_image_column_index >= 0 && actualimagecursor.moveToNext()
						&& !actualimagecursor.isNull(actual_image_column_index)) {
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					File tempFile = new File(img_path);
					doUploadFile(tempFile);
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 判断存储卡是否可以用，可用进行存储
			if (ImageUtil.hasSdcard()) {
				// A camera result is read from the temp folder under PHOTO_FILE_NAME.
				File tempFile = new File(HYConstants.FilePath.Temp(), PHOTO_FILE_NAME);
				doUploadFile(tempFile);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void doUploadFile(final File originFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload target is the album id at index in albumList.photomenu. The outcome
				// reaches myHandler as message 1 for success or 2 for failure.
				File compressed = FileUtils.compressFile(
						originFile.getAbsolutePath(),
						new File(HYConstants.FilePath.Temp(), PHOTO_FILE_COMPRESSED_NAME)
								.getAbsolutePath());
				if (albumUtil.saveFile(compressed, albumList.photomenu.get(index).getAlbumId()))
					myHandler.sendEmptyMessage(1);
				else {
					myHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}
