/*
 * Lists the device's photo albums by name and opens LJNMyPhotoActivity for a tapped album. Each
 * time the screen resumes, a worker thread reads the albums into the static albumList.photomenu.
 * myHandler carries the result back to the main thread, where loadData attaches
 * PhotoMenuListAdapter and the click listener. A progress dialog shown in onCreate is dismissed
 * after a load finishes or when no albums are found.
 */
package com.galtefen.hy88;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	我的相册
 */
@TargetApi(9)
public class LJNMyAlbumActivity extends LJNBaseActivity {
	private ListView album_list;
	private List<PhotoImage> AllPhoto = new ArrayList<PhotoImage>();
	private ProgressDialog progressDialog;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_my_album);
		initView();
		initEvent();
		changeTitleText("我的相册");
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so coming back from
		// an album screen reloads the list.
		getimageList();
	}

	private void initUI() {
		if (!this.isFinishing()) {
			// The dialog is shown only here in onCreate; later reloads from onResume run without
			// it.
			progressDialog = ProgressDialog.show(this, null, "正在加载...");
		}
		album_list = (ListView) this.findViewById(R.id.album_list);
	}
	
	public void getimageList() {
		AllPhoto.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result goes into the static albumList.photomenu, which loadData and the
				// click listener both read later instead of a local copy.
				albumList.photomenu = albumUtil.getphotoMenuList(LJNMyAlbumActivity.this);
				if (albumList.photomenu != null && albumList.photomenu.size() > 0) {
					// The ListView is touched only from the handler on the main thread, and
					// message 1 triggers that. A null or empty result skips loadData, so the list
					// keeps whatever adapter it already had.
					myHandler.sendEmptyMessage(1);
				} else {
					closeDialog();
				}
			}
		}).start();
	}

	/**
	 * Message 1 fills the list and closes the dialog. Message 2 reloads the albums and shows a
	 * success toast, and message 3 shows only a failure toast.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadData();
				closeDialog();
				break;
			
			case 2:
				AllPhoto.size();
				getimageList();
				AllPhoto.size();
				Toast.makeText(LJNMyAlbumActivity.this, "添加图片成功！", Toast.LENGTH_LONG).show();
				break;
			
			case 3:
				Toast.makeText(LJNMyAlbumActivity.this, "添加图片失败！", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	private void closeDialog() {
		// The isShowing check makes a repeated call after dismissal do nothing; the null check
		// covers the field cleared in onDestroy.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void loadData() {
		if (this == null)
			return;
		// The adapter holds the same albumList.photomenu reference the click handler indexes, so
		// row positions and list indexes line up.
		PhotoMenuListAdapter listadapter = new PhotoMenuListAdapter(Gl.Ct(), albumList.photomenu);
		album_list.setAdapter(listadapter);
		album_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// An empty list returns without starting anything. Otherwise the album id, name
				// and position are passed to LJNMyPhotoActivity.
				if (albumList.photomenu.size() == 0){
					return;
				}else{
					Intent intent = new Intent(LJNMyAlbumActivity.this,LJNMyPhotoActivity.class);
					intent.putExtra("photoMenuId", albumList.photomenu.get(position).getAlbumId());
					intent.putExtra("photoMenuName", albumList.photomenu.get(position).getAlbunName());
					intent.putExtra("photoMenuIndex", position);
					startActivity(intent);
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog=null;
	}

	/**
	 * Shows one row per PhotoAlbum, holding only its name.
	 */
	public class PhotoMenuListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<PhotoAlbum> itemList;

		public PhotoMenuListAdapter(Context context, List<PhotoAlbum> list) {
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
			// The row id is just the position; the click handler reads the album id from the list
			// itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// A row is inflated only when no recycled view is passed in. The Holder kept in its
			// tag saves the findViewById lookup each time the view is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.photoalbummenu, parent,
						false);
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
