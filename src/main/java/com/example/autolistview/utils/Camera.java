/*
 * Lets the user add a photo to an album, either by taking one with the camera or by picking one
 * from the gallery. showDialog sends the choice to camera() or gallery(), and each of those starts
 * an activity for a result under its own request code. saveimage takes that request code and the
 * returned Intent, finds the image file and uploads it on a new thread. camera() and the camera
 * branch of saveimage share the fixed temp file path. Each upload writes its outcome to the static
 * lastSaved.
 */
package com.example.autolistview.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.galtefen.hy88.HYConstants;
import com.galtefen.model.albumList;
import com.galtefen.model.albumUtil;
import com.galtefen.utils.FileUtils;
import com.galtefen.utils.ImageUtil;

import java.io.File;

public class Camera {
	// 最近一次保存的结果
	private static volatile Boolean lastSaved = false;
	/**
	 * A fixed name means each capture overwrites the previous temp photo, and saveimage can
	 * rebuild the same path without being told it.
	 */
	private  static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 0;// 相机返回请求值
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册返回请求值
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪返回请求值
	private Bitmap bitmap;
	/**
	 * Item 0 ("拍照") opens the camera and item 1 opens the gallery; the cancel button has a null
	 * listener, so it only dismisses the dialog.
	 */
	public static void showDialog(final Activity context) {
		new AlertDialog.Builder(context)
				.setTitle("选择相片")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(
						new String[] { "拍照", "从相册选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									camera(context);
									break;
								case 1:
									gallery(context);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", null).show();
	}
	public static void camera(Activity context) {
		Intent intent = null; 

		 intent = new Intent(); 
		 intent.setAction("android.media.action.IMAGE_CAPTURE");
		 
		 // If there is no SD card, or the temp folder can't be made, the capture intent is still
		 // started, just with no EXTRA_OUTPUT.
		 if(ImageUtil.hasSdcard()){ 
			if(FileUtils.setMkdir(HYConstants.FilePath.Temp())){
				File tempFile = new File(new File(HYConstants.FilePath.Temp()),PHOTO_FILE_NAME);
				// A second guard in case the parent folder is missing even though setMkdir
				// returned true.
				if(	!tempFile.getParentFile().exists()	){
					tempFile.getParentFile().mkdirs();
				}
				Uri fileUri= null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ 
					fileUri = FileProvider.getUriForFile(context, "com.galtefen.hy88.fileprovider", tempFile); 
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); 
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); 
					// setFlags replaces any flags already set; read and write grants let the
					// camera app open the content URI and write the photo into it.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
				}else{ 
					// Below API 24 the plain file URI is the EXTRA_OUTPUT.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); 
				} 
			}
		 } 
		 // Request code 0 is what routes the later result into the camera branch of saveimage.
		 context.startActivityForResult(intent, PHOTO_REQUEST_CAMERA); 
	}

	/** The URI a camera or crop screen is given for a file: the FileProvider's from API 24 on (a file:// URI there ends the app). */
	public static Uri fileUri(Context context, File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.galtefen.hy88.fileprovider", file)
				: Uri.fromFile(file);
	}

	/**
	 * The context is cast to Activity, so passing any other kind of Context throws
	 * ClassCastException.
	 */
	public static void gallery(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// 相片类型
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent,
				PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Only builds a chooser for any image content and returns it; the caller decides how to start
	 * it and with which request code.
	 */
	public static Intent getPickImageIntent(Context context) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return Intent.createChooser(intent, "Select picture");
	}
	
	/**
	 * The upload runs on a new thread, so the value returned here is whatever an earlier upload
	 * left in lastSaved, not the result of this call. index selects the target album in
	 * albumList.photomenu.
	 */
	public static boolean saveimage(int requestCode,Intent data,Context context,final int index){
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A null Intent means nothing was picked, so no upload starts.
			if(data != null){
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };   
				 // Asks for the DATA column to turn the picked content URI into a file path; the
				 // first row is read, and a null path would make new File throw
				 // NullPointerException.
				 Cursor actualimagecursor = ((Activity) context).managedQuery(uri,proj,null,null,null);   
				 int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				 actualimagecursor.moveToFirst();   
				 final String img_path = actualimagecursor.getString(actual_image_column_index); 
				 final File tempFile = new File(img_path);
				 // The upload runs off the calling thread, so saveimage returns before
				 // albumUtil.saveFile finishes.
				 new Thread(new Runnable(){
					 @Override
					public void run() {
						 if(albumUtil.saveFile(tempFile,albumList.photomenu.get(index).getAlbumId())){
							 lastSaved = true;
						 }else{
							 lastSaved = false;
						 } 
					 }
				 }).start();
				 
			}
			
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The temp photo lives on external storage, so without a card there is nothing to
			// upload and a toast is shown instead.
			if (ImageUtil.hasSdcard()) {
				// The camera branch reads temp_photo.jpg from the temp folder camera() gave the camera.
				final File tempFile = new File(HYConstants.FilePath.Temp(),PHOTO_FILE_NAME);
				new Thread(new Runnable(){
					 @Override
					public void run() {
						if(albumUtil.saveFile(tempFile,albumList.photomenu.get(index).getAlbumId())){
							lastSaved = true;
						 }else{
							 lastSaved = false;
						 } 
					 }
				}).start();
			} else {
				Toast.makeText(context, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		}
		return lastSaved;
	}
}
