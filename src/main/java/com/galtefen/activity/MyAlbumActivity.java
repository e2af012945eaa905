/*
 * Shows the user's photo albums in a list after making sure external storage can be written. Each
 * onResume either reloads the albums or asks for the permission, and the permission callback then
 * reloads or closes the screen. getimageList queries the albums on a background thread and stores
 * them in the static albumList.photomenu. When that list is not empty it posts message 1, and the
 * main-thread handler binds the list and closes the progress dialog. A row tap opens
 * MyPhotoActivity with the row's position, which that screen uses to index the same static list.
 */
package com.galtefen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.autolistview.utils.PhotoAlbum;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(9)
public class MyAlbumActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Request code for the storage permission; onRequestPermissionsResult acts only on this code.
	 */
	public static Integer WRITE_EXTERNAL_STORAGE = 1;
	private List<PhotoImage> AllPhoto = new ArrayList<PhotoImage>();
	private ListView album_list;
	/**
	 * Shown by initUI and dismissed by closeDialog when the list loads, comes back empty, or the
	 * permission is denied.
	 */
	private ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album);
		initView();
		initEvent();
		changeTitleText("我的相册");
		// initUI must run after setContentView so that album_list can be found; it also runs
		// before onResume, so the dialog is already up when the first load starts.
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the albums when the user comes back from
		// MyPhotoActivity.
		if(PermissionUtils.hasExternal(this)){
			getimageList();
		}else{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode == WRITE_EXTERNAL_STORAGE){
			// An empty grantResults, as from a cancelled request, counts as a denial and closes
			// the screen.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				getimageList();
			}else{
				Toast.makeText(MyAlbumActivity.this, "Permissoion Denied", Toast.LENGTH_SHORT).show();
				closeDialog();
				finish();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void initUI() {
		// Skips the dialog once the activity is finishing; closeDialog copes with a null or hidden
		// dialog.
		if(!isFinishing()){
			progressDialog = ProgressDialog.show(this, null, "正在加载...");
		}
		
		// 相册列表
		album_list = (ListView) findViewById(R.id.album_list);
	}

	/**
	 * 相册列表首先查询获取操作
	 */
	public void getimageList() {
		// 清除数据
		AllPhoto.clear();
		new Thread(new Runnable() {
			public void run() {
				// The result goes into shared static state that MyPhotoActivity later reads by
				// index. A null or empty result only closes the dialog, so the list keeps no
				// adapter.
				albumList.photomenu = albumUtil.getphotoMenuList(MyAlbumActivity.this);
				if (albumList.photomenu != null && albumList.photomenu.size() > 0) {
					myHandler.sendEmptyMessage(1);
				} else {
					closeDialog();
				}
			}
		}).start();
	}

	private void closeDialog() {
		// The null check covers a dialog that was never shown or was cleared in onDestroy;
		// isShowing avoids a second dismiss.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	/**
	 * 查询list数据填充到listView
	 */
	private void loadData() {
		if (this != null) {
			// The adapter holds the same list object as albumList.photomenu, so a row position is
			// also an index into that list.
			PhotoMenuListAdapter listadapter = new PhotoMenuListAdapter(Gl.Ct(), albumList.photomenu);
			album_list.setAdapter(listadapter);
			album_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						if (albumList.photomenu.size() != 0) {
							Intent intent = new Intent(MyAlbumActivity.this, MyPhotoActivity.class);
							// MyPhotoActivity reads the id to fetch and upload photos, and the
							// index to look up this album's total in albumList.photomenu.
							intent.putExtra("photoMenuId",albumList.photomenu.get(position).getAlbumId());
							intent.putExtra("photoMenuName",albumList.photomenu.get(position).getAlbunName());
							intent.putExtra("photoMenuIndex", position);
							startActivity(intent);
						}
					}
				});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog = null;
	}


	/**
	 * Built on the main thread, so handleMessage runs there even when a background thread sends
	 * the message. Message 1 binds the list and then closes the dialog, message 2 reloads and
	 * shows a success toast, and message 3 only shows a failure toast.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadData();
				closeDialog();
				break;
			case 2:
				getimageList();
				Toast.makeText(MyAlbumActivity.this, "添加图片成功！", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(MyAlbumActivity.this, "添加图片失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * One row per PhotoAlbum showing its name; the item id is simply the position.
	 */
	public class PhotoMenuListAdapter extends BaseAdapter {

		private List<PhotoAlbum> itemList;
		private LayoutInflater inflater;

		public PhotoMenuListAdapter(Context context, List<PhotoAlbum> list) {
			itemList = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated and their Holder is stored in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.photoalbummenu, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.photoMenuName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.text.setText(itemList.get(position).getAlbunName());
			return convertView;
		}

		protected class Holder {
			TextView text;
		}
	}
}
