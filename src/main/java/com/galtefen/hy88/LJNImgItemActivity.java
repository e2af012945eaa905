/*
 * Shows a swipeable viewer over photos passed in the launching Intent, decoding each page from a
 * file cached under the external storage "PhotoWallFalls" folder. The index pageAge marks the
 * current photo and is shared by the title, caption, share action and the edit dialog. The
 * dialog's confirm and delete buttons run albumUtil calls on new threads and report outcome codes
 * 1 to 5 to myHandler, which then updates the list, pager and title. Album lookups match the
 * current photo's album id against the static albumList.photomenu list.
 */
package com.galtefen.hy88;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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

import com.example.autolistview.utils.PhotoAlbum;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.dialog.CustomDialog;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ZoomImageView;
import com.galtefen.utils.shareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LJNImgItemActivity extends LJNBaseActivity implements ViewPager.OnPageChangeListener{

	private ImageView updateImage;
	private ViewPagerAdapter adapter;
	private TextView pageText;
	private ViewPager viewPager;
	
	/**
	 * Index into imageList of the photo being shown; it starts from the "Image" extra and is kept
	 * within the list by onPageSelected.
	 */
	private int pageAge;
	private List<PhotoImage> imageList = new ArrayList<PhotoImage>();
	/**
	 * Assigned only in onCreate, to the photo at the starting index; it is static, so it is shared
	 * across instances and does not follow page changes.
	 */
	public static PhotoImage image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_img_item);
		initView();
		initEvent();
		showEditAndShare();
		Intent intent = getIntent();
		// The "photoImage" extra is read as an Object[] whose elements are each cast to
		// PhotoImage; the caller must supply at least one photo, because the next step indexes the
		// list directly.
		Object[] cobj = (Object[]) intent.getSerializableExtra("photoImage");
		if(cobj!=null && cobj.length>0){
			for(int i =0;i<cobj.length;i++){
				imageList.add((PhotoImage) cobj[i]);
			}
		}
		// The "Image" extra is the starting index, defaulting to 0.
		image = imageList.get(intent.getIntExtra("Image", 0));
		updateImage = (ImageView) findViewById(R.id.updateImage);
		int change = getIntent().getIntExtra("Image", 0);
		pageAge = change;
		pageText = (TextView) findViewById(R.id.page_text);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(change);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// Title is the album name, padding spaces, then the 1-based position over the total, e.g.
		// starting index 2 of 5 photos shows "3/5".
		changeTitleText(getPhotomenu().albunName+"           "+(change+1)+"/"+imageList.size());
		pageText.setText(image.getImageName());
	}
	/**
	 * 当前图片所在的相册
	 */
	public PhotoAlbum getPhotomenu(){
		if(imageList!=null&&imageList.size()>0){
			String albumId = imageList.get(pageAge).getAlbum_id();
			for(int i=0;i<albumList.photomenu.size();i++){
				if(albumId.equals(albumList.photomenu.get(i).albumId)){
					return albumList.photomenu.get(i);
				}
			}
		}
		return null;
	}
	/**
	 * 相册索引
	 */
	public int getPhotomenuid(){
		// Gives the position of the current photo's album in albumList.photomenu; the dialog uses
		// it to preselect its spinner, and the confirm handler compares it with the chosen
		// position.
		Integer photo = null;
		String albumId = imageList.get(pageAge).getAlbum_id();
		for(int i=0;i<albumList.photomenu.size();i++){
			if(albumId.equals(albumList.photomenu.get(i).albumId)){
				return i;
			}
		}
		return photo;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.edit_img:
			showAlertDialog(v);
			break;
		case R.id.imgShare:
			// Shares the current photo using both its big-image URL and the local cache path
			// derived from that URL.
			shareUtil.ShareImage(imageList.get(pageAge).getImageBigUrl(),getImagePath(imageList.get(pageAge).getImageBigUrl()), this);
			break;
		default:
			break;
		}
	}
	private CustomDialog.Builder builder;
	
	/**
	 * 图片管理
	 */
	public void showAlertDialog(View view) {
		builder = new CustomDialog.Builder(this);
		builder.setMessage("这个就是自定义的提示框");
		builder.setTitle("图片管理");
		// The name is pre-filled only when it is neither null nor empty.
		if(imageList.get(pageAge).getImageName()!=null&& !imageList.get(pageAge).getImageName().equals("")){
			builder.setImageName(imageList.get(pageAge).getImageName());
		}
		builder.setSpniner(getPhotomenuid());
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Same album chosen means rename only (code 3 or 4); otherwise
								// rename and then move, where && skips the move if the rename
								// fails, giving 5 on success and 4 otherwise. Results go through
								// myHandler so the list and views are changed by the handler, not
								// by this worker thread.
								if ((int) builder.getSpringid() == getPhotomenuid()) {
									if (albumUtil.updatePhoto(
											imageList.get(pageAge)
													.id,
											builder.getImageName())) {
										myHandler
												.sendEmptyMessage(3);
									} else {
										myHandler
												.sendEmptyMessage(4);
									}
								} else {
									if (albumUtil.updatePhoto(imageList.get(pageAge).id,builder.getImageName())&& albumUtil.movePhoto(
											imageList.get(pageAge).id, albumList.photomenu.get((int) builder.getSpringid()).getAlbumId())) {
										myHandler.sendEmptyMessage(5);
									} else {
										myHandler.sendEmptyMessage(4);
									}
								}
							}
						}).start();
						dialogInterface.dismiss();
					}
				});
		
		builder.setNegativeButton("放弃",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		
		builder.setDeleteButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Code 1 on successful delete, 2 on failure.
						if(albumUtil.deletePhoto(imageList.get(pageAge).id)){
							myHandler.sendEmptyMessage(1);
						}else{
							myHandler.sendEmptyMessage(2);
						}
					}
				}).start();
				
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Codes: 1 deleted, 2 delete failed, 3 renamed, 4 update failed, 5 renamed and moved to
	 * another album.
	 */
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
				// pageAge is left unchanged, so the following photo takes the removed one's index;
				// if the list becomes empty the viewer closes.
				imageList.remove(pageAge);
				// Because getItemPosition returns POSITION_NONE, this rebuilds every page so the
				// removed photo disappears.
				adapter.notifyDataSetChanged();
				if(imageList!=null && imageList.size()>0){
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else{
					finish();
				}
            	Toast.makeText(LJNImgItemActivity.this, "删除照片成功！", Toast.LENGTH_LONG).show();
            	break;
            case 2:
            	Toast.makeText(LJNImgItemActivity.this, "删除照片失败！", Toast.LENGTH_LONG).show();
            	break;
            case 3:
            	adapter.notifyDataSetChanged();
        		if(imageList!=null && imageList.size()>0){
        			// Stores the new name in the list too, so the caption stays right when the
        			// user pages back.
        			imageList.get(pageAge).setImageName(builder.getImageName());
        			pageText.setText(builder.getImageName());
        		}
            	Toast.makeText(LJNImgItemActivity.this, "修改照片成功！", Toast.LENGTH_LONG).show();
            	break;
            case 4:
            	Toast.makeText(LJNImgItemActivity.this, "修改照片失败！", Toast.LENGTH_LONG).show();
            	break;
            case 5:
            	
            	// A photo moved to another album no longer belongs in this list, so it is removed
            	// just as after a delete.
            	imageList.remove(pageAge);
				adapter.notifyDataSetChanged();
				if(imageList!=null && imageList.size()>0){
					
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else{
					finish();
				}
	        	Toast.makeText(LJNImgItemActivity.this, "修改照片成功！", Toast.LENGTH_LONG).show();
            	break;
            default:
            	
            	break;
            }
        }
    };
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each page decodes the cached file for its photo; decodeFile returns null for a missing or
	 * unreadable file, and the empty_photo drawable is shown instead.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String imageUrl = getImagePath(imageList.get(position).getImageBigUrl());
			Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
			}
			View view = LayoutInflater.from(LJNImgItemActivity.this).inflate(R.layout.zoom_image_layout, null);
			ZoomImageView zoomImage = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
			zoomImage.setImageBitmap(bitmap);
			container.addView(view);
			return view;
		}
		
		@Override
		public int getCount() {
			return imageList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate all pages on
			// notifyDataSetChanged, which list removals rely on.
			return POSITION_NONE;
		}
		
	}
	/**
	 * Maps a URL to its last path segment inside the PhotoWallFalls folder, creating the folder if
	 * needed; e.g. "x/y/b.jpg" becomes "<external>/PhotoWallFalls/b.jpg", and a string with no
	 * slash is used whole.
	 */
	private String getImagePath(String imageUrl) {
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String imageDir = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imageDir + imageName;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int currentPage) {
		// Clamps pageAge to the last valid index, while the title still uses the raw page number.
		if(currentPage < imageList.size()-1) {
			pageAge = currentPage;
		}else{
			pageAge = imageList.size() - 1;
		}
		changeTitleText(getPhotomenu().albunName+"           "+(currentPage+1)+"/"+imageList.size());
		pageText.setText(imageList.get(pageAge).getImageName());
	}
}
