/*
 * Shows one album's photos in a swipeable full-screen pager and lets the user rename, move, delete
 * or share the photo on screen. onCreate fills imageList from the serialized array in the
 * launching intent. The pager adapter decodes each photo from a file in the external-storage
 * PhotoWallFalls folder. pageAge holds the current photo's index; page changes update it, and the
 * edit dialog, share button and handler all read it. Dialog actions run albumUtil calls on worker
 * threads and post a result code to myHandler, which updates the list, title and caption on the
 * main thread.
 */
package com.galtefen.activity;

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
import com.galtefen.hy88.R;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.ZoomImageView;
import com.galtefen.utils.shareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyPhoneImageView extends BaseActivity implements ViewPager.OnPageChangeListener{
	/**
	 * Photos shown by the pager, in intent order. The adapter's count is this list's size, so each
	 * removal is followed by notifyDataSetChanged.
	 */
	private List<PhotoImage> imageList=new ArrayList<PhotoImage>();
	private TextView pageText;
	private ImageView updateImage;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Index into imageList of the photo on screen, read by the dialog actions, the share button
	 * and the title and caption code.
	 */
	private int pageAge;
	private CustomDialog.Builder builder;
	/**
	 * Receives result codes from the worker threads: 1 delete succeeded, 2 delete failed, 3 rename
	 * succeeded, 4 rename or move failed, 5 rename and move succeeded. imageList is changed only
	 * here, on the main thread.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				// pageAge is kept after removal, so the next photo takes the same index. For
				// example, deleting index 2 of 4 shows the former index 3, titled 3/3.
				imageList.remove(pageAge);
				adapter.notifyDataSetChanged();
				if(imageList!=null&&imageList.size()>0){
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else{
					// With no photos left, the activity reports success and closes.
					Toast.makeText(getApplicationContext(), "删除照片成功！", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "删除照片失败！", Toast.LENGTH_LONG).show();
				break;
			case 3:
				adapter.notifyDataSetChanged();
				if(imageList!=null&&imageList.size()>0){
					// A rename keeps the photo in this album, so it only takes the name typed in
					// the dialog.
					imageList.get(pageAge).setImageName(builder.getImageName());
					pageText.setText(builder.getImageName());
				}
				Toast.makeText(getApplicationContext(), "修改照片成功！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "修改照片失败！", Toast.LENGTH_LONG).show();
				break;
			case 5:
				// The photo now belongs to another album, so it leaves this album's list as a
				// delete would, and the activity finishes when the list empties.
				imageList.remove(pageAge);
				adapter.notifyDataSetChanged();
				if((imageList!=null&&imageList.size()>0)){
					changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
					pageText.setText(imageList.get(pageAge).getImageName());
				}else{
					finish();
				}
				Toast.makeText(getApplicationContext(), "修改照片成功！", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photoimageview);
		initTitleBar();
		showBtnText();
		Intent intent=getIntent();
		// The extra is an Object array whose elements are PhotoImage; each is cast and added to
		// imageList.
		Object[] Image=(Object[]) intent.getSerializableExtra("photoImage");
		if(Image!=null&&Image.length>0){
			for(int i=0;i<Image.length;i++){
				PhotoImage img=(PhotoImage) Image[i];
				imageList.add(img);
			}
		}
		// The Image extra is the tapped photo's index, defaulting to 0; it picks the first caption
		// and also becomes pageAge.
		PhotoImage pi=imageList.get(intent.getIntExtra("Image", 0));
		updateImage=(ImageView) findViewById(R.id.updateImage);
    	pageAge=getIntent().getIntExtra("Image", 0);
    	pageText=(TextView) findViewById(R.id.page_text);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageAge);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // Title is the album name, spaces, then the 1-based position over the total, such as 2/5.
        changeTitleText(getPhotomenu().albunName+"           "+(pageAge+1)+"/"+imageList.size());
        pageText.setText(pi.getImageName());
	}
	/**
	 * Finds the album whose albumId matches the current photo's album id by a linear search of
	 * albumList.photomenu. Returns null when imageList is empty or no album matches.
	 */
	public PhotoAlbum getPhotomenu(){
		PhotoAlbum pm=null;
		if(imageList!=null && imageList.size()>0){
			String id=imageList.get(pageAge).getAlbum_id();
			for(int i=0;i<albumList.photomenu.size();i++){
				if(id.equals(albumList.photomenu.get(i).albumId)){
					pm=albumList.photomenu.get(i);
					return pm;
				}
			}
		}
		return pm;
	}
	
	// Throws NullPointerException when the photo's album is not in the list
	public int getPhotomenuid(){
		Integer albumIndex=null;
		String id=imageList.get(pageAge).getAlbum_id();
		for(int i=0;i<albumList.photomenu.size();i++){
			if(id.equals(albumList.photomenu.get(i).albumId)){
				albumIndex=i;
				break;
			}
		}
		return albumIndex;
	}
	
	public void showBtnText() {
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.top_edit);
		imgbtn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertDialog(v);
			}
		});
		
		btn_right.setVisibility(View.VISIBLE);	
	    btn_right.setImageResource(R.drawable.top_share);
	    btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares the big image URL together with the local path the adapter decodes that
				// image from.
				shareUtil.ShareImage(imageList.get(pageAge).getImageBigUrl(),getImagePath(imageList.get(pageAge).getImageBigUrl()),MyPhoneImageView.this);
			}
		});
	}
	public void showAlertDialog(View v) {
		
		builder=new CustomDialog.Builder(this);
		builder.setMessage("这个就是自定义的提示框");
		builder.setTitle("图片管理");
		// Only a non-null, non-empty name is prefilled in the dialog.
		if(imageList.get(pageAge).getImageName()!=null&&!imageList.get(pageAge).getImageName().equals("")){
			builder.setImageName(imageList.get(pageAge).getImageName());
		}
		builder.setSpniner(getPhotomenuid());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable(){

							@Override
							public void run() {
								// If the spinner index equals the current album's index, the album
								// is unchanged and only the rename runs. Otherwise && stops at the
								// first false, so the move runs only after the rename succeeds.
								// The target album id is looked up by spinner index.
								if((int)builder.getSpringid()==getPhotomenuid()){
									if(albumUtil.updatePhoto(imageList.get(pageAge).id,builder.getImageName())==true){
										myHandler.sendEmptyMessage(3);
									}else{
										myHandler.sendEmptyMessage(4);
									}
								}else{
									if(albumUtil.updatePhoto(imageList.get(pageAge).id,builder.getImageName())==true && albumUtil.movePhoto(imageList.get(pageAge).id,albumList.photomenu.get((int)builder.getSpringid()).getAlbumId())==true){
										myHandler.sendEmptyMessage(5);
									}else{
										myHandler.sendEmptyMessage(4);
									}
								}
							}}).start();
						// The dialog closes at once; the thread goes on and reports through
						// myHandler.
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("放弃",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setDeleteButton(new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable(){

					@Override
					public void run() {
						
						// A successful delete posts 1 so the handler removes the photo at pageAge.
						if(albumUtil.deletePhoto(imageList.get(pageAge).id)==true){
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
	 * Keeps the text after the URL's last slash as the file name and appends it to the
	 * PhotoWallFalls folder on external storage, creating the folder if missing. For example,
	 * .../a/b.jpg gives <storage>/PhotoWallFalls/b.jpg.
	 */
	private String getImagePath(String Image_Path){
		int lastSlash=Image_Path.lastIndexOf("/");
		Image_Path=Image_Path.substring(lastSlash+1);
		String path = Environment.getExternalStorageDirectory().getPath();
    	path = path+"/PhotoWallFalls/";
    	File dir=new File(path);
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
    	return path +Image_Path;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    
    @Override
    public void onPageSelected(int currentPage) {
    	// Clamps pageAge to the last index. For example, with 5 photos, page 7 gives 4. The title
    	// still shows currentPage+1.
    	if (currentPage < (imageList.size()-1)) {
        	pageAge = currentPage;
		}else{
			pageAge = imageList.size()-1;
		}
        changeTitleText(getPhotomenu().albunName+"           "+(currentPage+1)+"/"+imageList.size());
        pageText.setText(imageList.get(pageAge).getImageName());
    }
    /**
     * Builds one page per photo in imageList, each an inflated zoom layout showing the decoded
     * bitmap.
     */
    class ViewPagerAdapter extends PagerAdapter{
			@SuppressLint("InflateParams")
			public Object instantiateItem(ViewGroup container, int position) {
				String imagepath=getImagePath(imageList.get(position).getImageBigUrl());
	            // decodeFile gives null when the file is missing or cannot be decoded, and then
	            // the placeholder drawable is shown.
	            Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
	            if(bitmap==null){
	            	bitmap = BitmapFactory.decodeResource(MyPhoneImageView.this.getResources(),
		                    R.drawable.empty_photo);
	            }
	            View view=LayoutInflater.from(MyPhoneImageView.this).inflate(R.layout.zoom_image_layout, null);
	            ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
	            zoomImageView.setImageBitmap(bitmap);
	            // The inflated view is both added to the pager and returned as the page key, which
	            // isViewFromObject matches by identity.
	            container.addView(view);
	            return view;
			}
			
			@Override
			public int getCount() {
				return  imageList.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override  
	        public void destroyItem(ViewGroup container, int position, Object object)   {  
	                View view = (View)object;
	            ((ViewPager) container).removeView(view);  
	        }

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page on
				// notifyDataSetChanged, so pages reflect the list after a removal or rename.
				return POSITION_NONE;
			}
			
		}

}
