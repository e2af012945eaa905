/*
 * Lists the user's photo albums and uploads new photos from the camera or the gallery.
 * onCreateView sets up the host's camera button with a dialog that starts a capture or a pick;
 * onActivityCreated finds the list and creates the progress dialog; onResume then calls
 * getimageList. getimageList loads the albums on a worker thread into the static
 * albumList.photomenu and posts message 1, and myHandler binds the adapter in loadData.
 * onActivityResult uploads the chosen file on a worker thread into the first album and posts 2,
 * which reloads the list and reports success, or 3, which reports failure.
 */
package com.galtefen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.autolistview.utils.Camera;
import com.example.autolistview.utils.PhotoAlbum;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.MyPhoneGridView;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册
 * */
public class MyPhotoAlbumFragment extends Fragment {
	
	/** 拍照 */
	private static final int PHOTO_REQUEST_CAMERA = 0;
	/** 从相册中选择 */
	private static final int PHOTO_REQUEST_GALLERY = 1;
	/** 裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/** 拍照的图片名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private ListView mList;
	private View rootView;
	private LinearLayout ll_progress;
	/**
	 * Set false at the end of each onActivityResult and back to true when upload message 2 or 3
	 * arrives.
	 */
	private boolean inActivityresult = true;
	/**
	 * Built with no Looper argument, so it runs messages on the thread that creates the fragment;
	 * worker threads use it to get back to the UI. Message 1 binds the loaded albums and cancels
	 * the dialog, 2 reloads and toasts success, 3 toasts failure.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				loadData();
				progressDialog.cancel();
				break;
			case 2:
				// A detached fragment skips the reload and the toast.
				if (null == getActivity()) {
					break;
				}
				// getimageList shows the progress dialog again and reloads the album list so the
				// new photo is counted.
				getimageList();
				inActivityresult = true;
				Toast.makeText(getActivity(), "添加图片成功！", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				inActivityresult = true;
				if (null != getActivity()) {
					Toast.makeText(getActivity(), "添加图片失败！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Reset to 1 by getimageList together with clearing AllPhoto.
	 */
	private int page = 1;

	private List<PhotoImage> AllPhoto = new ArrayList<PhotoImage>();
	private ProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() instanceof HomePageActivity) {
				// The listener is set on the host's button each time this view is created.
				ImageButton camera =((HomePageActivity)getActivity()).showCameraButton();
				camera.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getActivity())
						.setTitle("选择相片")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[] {"拍照", "从相册选择"},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which follows the order of the items array: 0 takes a
										// photo, 1 opens the gallery.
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

									private void gallery() {
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										// The picked image comes back to onActivityResult with
										// request code PHOTO_REQUEST_GALLERY.
										intent.setType("image/*");
										startActivityForResult(
												intent,
												PHOTO_REQUEST_GALLERY);
									}

									private void camera() {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// Without external storage no output location is set; the
										// camera result branch checks hasSdcard again and shows a
										// toast instead of uploading.
										if (ImageUtil.hasSdcard()) {
											// from API 24 on the file is given through the
											// FileProvider (a file:// URI there ends the app)
											File photo = new File(Environment
													.getExternalStorageDirectory(),
													PHOTO_FILE_NAME);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Camera.fileUri(getActivity(), photo));
										}
										startActivityForResult(intent,
												PHOTO_REQUEST_CAMERA);
									}
								}).setNegativeButton("取消", null)
						.show();
					}
				});
				((HomePageActivity) getActivity()).otherPageHideShareBtn();
				((HomePageActivity) getActivity()).otherPageHideShareBtn();
				((HomePageActivity) getActivity()).changTitleText("我的相册");
		}
		rootView = inflater.inflate(R.layout.activity_photoalbum, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList = (ListView) getActivity().findViewById(R.id.photomenu);
		ll_progress = (LinearLayout) getActivity().findViewById(
				R.id.ll_progress);

		// The dialog made here is reused by getimageList and cancelled by message 1; onResume runs
		// after this, so it exists when getimageList first shows it.
		progressDialog = ProgressDialog.show(getActivity(), null, "正在努力加载中…………");
		progressDialog.show();

	}

	/**
	 * Needs progressDialog from onActivityCreated and is called from onResume and after each
	 * successful upload.
	 */
	public void getimageList() {
		progressDialog.show();
		AllPhoto.clear();
		page = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result goes into the static list that the adapter,
				// item clicks and uploads all read.
				albumList.photomenu = albumUtil.getphotoMenuList(getActivity());
				// An empty result (no albums, or a failed request) is shown as an empty list, and
				// the dialog is closed either way.
				if (albumList.photomenu != null) {
					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	
	}
	@Override
	public void onResume() {
		super.onResume();
		((MenuFragment) ((HomePageActivity) getActivity()).menuFragment)
				.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).myPhoto);
		getimageList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The gallery branch checks only for non-null data, not resultCode.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				// Asks the media provider for the DATA column to turn the returned content Uri
				// into a file path; moveToFirst puts the cursor on the single result row.
				String[] proj = { MediaStore.Images.Media.DATA };
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				@SuppressWarnings("deprecation")
				Cursor actualimagecursor = getActivity().managedQuery(uri, proj,
						null, null, null);
				// 按我个人理解 这个是获得用户选择的图片的索引值
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				actualimagecursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				// No path from the provider: saveFile fails on the null file and reports message 3.
				final File tempFile = img_path == null ? null : new File(img_path);
				// The upload runs off the main thread and reports back only through myHandler
				// messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The upload always goes to the first album in albumList.photomenu; with no
						// album loaded it fails.
						if (!albumList.photomenu.isEmpty() && albumUtil.saveFile(tempFile,
								albumList.photomenu.get(0).getAlbumId())) {
							myHandler.sendEmptyMessage(2);
						} else {
							myHandler.sendEmptyMessage(3);
						}
					}
				}).start();
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			if (ImageUtil.hasSdcard()) {
				final File tempFile = new File(Environment
						.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				new Thread(new Runnable() {
					@Override
					public void run() {

						if (!albumList.photomenu.isEmpty() && albumUtil.saveFile(tempFile,
								albumList.photomenu.get(0).getAlbumId())) {
							myHandler.sendEmptyMessage(2);
						} else {
							myHandler.sendEmptyMessage(3);
						}
					}
				}).start();
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Runs for every request code, including unrelated ones.
		inActivityresult = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A detached fragment skips binding; the adapter reads albumList.photomenu itself, not a copy.
	 */
	private void loadData() {
		if (null != getActivity()) {
			PhotoMenuListAdapter listadapter = new PhotoMenuListAdapter(
					Gl.Ct(), albumList.photomenu);
			mList.setAdapter(listadapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							MyPhoneGridView.class);
					// position indexes albumList.photomenu directly, which works because the
					// adapter shows that same list in the same order.
					intent.putExtra("photoMenuId", albumList.photomenu
							.get(position).getAlbumId());
					intent.putExtra("photoMenuName", albumList.photomenu
							.get(position).getAlbunName());
					intent.putExtra("photoMenuIndex", position);
					startActivity(intent);
				}
			});
		}

	}
	/**
	 * Keeps a reference to the list it is given, so its rows and the click handler in loadData
	 * index the same albums.
	 */
	public class PhotoMenuListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PhotoAlbum> itemList;
		Context context;
		public PhotoMenuListAdapter(Context context, List<PhotoAlbum> list) {
			this.context = context;
			itemList = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row view gets its TextView looked up once and stored in a Holder tag; recycled
			// rows reuse that Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photoalbummenu, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.photoMenuName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			// Only the album name is shown on each row.
			holder.text.setText(itemList.get(position).getAlbunName());
			return convertView;
		}

		protected class Holder {
			TextView text;

		}
	}

}
