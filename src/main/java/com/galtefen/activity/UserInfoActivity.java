/*
 * Shows the signed-in user's profile screen: score, rank, nickname, avatar and indexing statistics
 * fetched from the server. onCreate builds the views and then calls getServerInfo, which stores
 * the counters in fields that the statistics row later passes to IncludeActivity as extras.
 * Tapping the avatar offers the camera or the gallery, and either result goes through crop(). The
 * cropped file is decoded into the static bitmap, shown and uploaded, and onResume re-applies it.
 * Logout clears cookies and calls the server, and on success it wipes stored data and finishes the
 * activity.
 */
package com.galtefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.camera.CropImageIntentBuilder;
import com.example.autolistview.utils.Camera;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.HYConnectivity;
import com.galtefen.utils.ImageUtil;
import com.galtefen.utils.ServiceStatusUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{
	private LinearLayout ll_include_info;
	private TextView tv_score, tv_rank, tv_publish_infoNum, tv_include_infoNum,
			tv_info_included_proportion, tv_nick;
	/**
	 * The counter fields are set only by a successful getServerInfo response and stay 0 until
	 * then, so opening IncludeActivity early passes zeros.
	 */
	private int publishInfoNum;
	private int includedInfoNum;
	private int bd_includeInfoNum;	//百度收录数
	private int sg_includeInfoNum;	//搜狗收录数
	private int hs_includeInfoNum;	//好搜收录数
	private int bd_mb_includeInfoNum;// 百度手机收录数
	private int sg_mb_includeInfoNum;// 搜狗手机收录数
	private int sm_mb_includeInfoNum;// 神马手机收录数
	/**
	 * Wall-clock millis of the last successful statistics parse, or 0 if none has happened yet.
	 */
	private long queryTime ;
	private int wei_shoulushu;
	private Button btn_logout;
	private ImageView iv_avatar;
	/**
	 * Always two decimals: 37.5 formats as "37.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00"); //保留位数
	//从相册獲得頭像
		private static Bitmap bitmap = null;
		/* 头像名称 */
		private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
		private File tempFile;
		/**
		 * Path of the last cropped avatar file; it is set in onActivityResult just before the
		 * upload.
		 */
		public static String srcPath = "";
		private ProgressDialog progressDialog;
		/**
		 * Opens the same preference file that logout empties through clearSp.
		 */
		private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);	
		initView();
		initEvent();
		changeTitleText("用户中心");
		sp = getSharedPreferences("statistic_data",MODE_PRIVATE);
		
		// initUI must run before getServerInfo, because the response callback writes into text
		// views that initUI looks up.
		initUI();
		getServerInfo();
	}
	/** 启动Activity的请求值 */
	/** 拍照 */
	private static final int PHOTO_REQUEST_CAMERA = 0;
	/** 从相册中选择 */
	private static final int PHOTO_REQUEST_GALLERY = 1;
	/** 裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;
	@Override
	protected void onResume() {
		super.onResume();
		// Only warns when there is no network; the screen still loads and the request is still
		// sent.
		if(!HYConnectivity.hasNetwork()){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
		//更换头像
		if(bitmap!=null){
			
			iv_avatar.setImageBitmap(ImageUtil.getRoundBitmap(bitmap));
			PersonalFragment.createPhoto(bitmap,this);
		}
		
		
	}

	private void initUI() {		
		ll_include_info = (LinearLayout) findViewById(R.id.ll_include_info);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		btn_logout = (Button) findViewById(R.id.btn_logout);	
		// Click listeners on these views route to onClick below, which calls super.onClick first.
		btn_logout.setOnClickListener(this);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);	
		iv_avatar.setOnClickListener(this);
		
		
		ll_include_info.setOnClickListener(this);
		
		//头像加载
		iv_avatar.setImageResource(R.drawable.leftuser);

		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_publish_infoNum = (TextView) findViewById(R.id.tv_publish_infoNum);
		tv_include_infoNum = (TextView) findViewById(R.id.tv_include_infoNum);
		tv_info_included_proportion = (TextView) findViewById(R.id.tv_info_included_proportion);		
		
		// Score, rank and name are read from the User singleton once, at creation, and are not
		// refreshed by the server response.
		tv_score.setText(User.shareInstance().getJifen() + "积分");
		tv_rank.setText(User.shareInstance().getRanking() + "名");
		tv_nick.setText(User.shareInstance().getUsername());
		
		ImageUtil.setPhoto(iv_avatar);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_avatar:
			new AlertDialog.Builder(this)
			.setTitle("更换头像")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setItems(new String[] { "拍照", "从相册选择" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// which is the index in the items array: 0 is the camera and 1 is the
							// gallery.
							switch (which) {
							case 0: // 调用拍照
								camera();
								break;
							case 1: // 调用相册
								gallery();
								break;
							default:
								break;
							}
						}
					})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.ll_include_info:
			// IncludeActivity gets whatever the fields hold at tap time, plus queryTime so it can
			// tell when they were fetched.
			Intent intent =  new Intent(this,  IncludeActivity.class);
			intent.putExtra("publishNum", publishInfoNum);
			intent.putExtra("includedNum", includedInfoNum);
			intent.putExtra("bd_includedNum", bd_includeInfoNum);
			intent.putExtra("bd_mb_includedNum", bd_mb_includeInfoNum);
			intent.putExtra("sg_mb_includedNum", sg_mb_includeInfoNum);
			intent.putExtra("sg_includedNum", sg_includeInfoNum);
			intent.putExtra("hs_includedNum", hs_includeInfoNum);
			intent.putExtra("sm_includedNum", sm_mb_includeInfoNum);
			intent.putExtra("queryTime", queryTime);
			startActivity(intent);

			break;
		case R.id.btn_logout:
			// Without a network, logout stops here, before any third-party account is removed.
			if(!HYConnectivity.hasNetwork()){
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				return;
			}
			// open_type decides which third-party account to unbind; any other value skips both
			// and only logs out from the server.
			if ("mqq".equals(User.shareInstance().getOpen_type())) {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.removeAccount(true);
			}
			if ("mwx".equals(User.shareInstance().getOpen_type())) {
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				wx.removeAccount(true);
			}
			logout();
			break;
		}
	}
	
	public void gallery() {
		
		// The result returns to onActivityResult under PHOTO_REQUEST_GALLERY.
		startActivityForResult(Camera.getPickImageIntent(UserInfoActivity.this),PHOTO_REQUEST_GALLERY);	
		Log.v("lifecycle", "进入了 onDetach");

	}
	
	public void camera() {
		Camera.camera(UserInfoActivity.this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("lifecycle", "进入了 onActivityResult");
		
		// Each handled branch needs RESULT_OK; cancelled or unknown results only reach super at
		// the end.
		if (requestCode ==  PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // The gallery returns the picked image as the intent's data Uri, which goes straight
            // to crop.
            if (data != null) {
            	//统一资源
                 crop(data.getData());  
            }
		 
		} else if (requestCode ==PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// The camera branch does not read the intent; it expects the photo in the temp
			// directory under PHOTO_FILE_NAME and wraps that file in a FileProvider Uri before
			// cropping.
			if (ImageUtil.hasSdcard()) {
				File tempFile = new File(HYConstants.FilePath.Temp(), PHOTO_FILE_NAME);
				//从文件中创建uri
                Uri uri = FileProvider.getUriForFile(this,"com.galtefen.hy88.fileprovider",tempFile);

				  crop(uri);
			} else {
				Toast.makeText(UserInfoActivity.this,"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		}else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			// This is the same internal-storage path crop() gave the cropper as its output, so the
			// result is read from disk rather than from the intent.
			File file = new File(getFilesDir(), "test.jpg");
			try {
				
				
				
				srcPath = file.getPath();
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				iv_avatar.setImageBitmap(bitmap);
				
				if (srcPath != null) {
					 Map<String, String> params = new HashMap<String, String>();
				        
				    	// The upload is tied to the account by the uid form field.
				    	params.put("uid" , User.shareInstance().getUid());
			         	ImageUtil.toUploadFile(srcPath, "http://portal.example/api/android/updateuser.do?sec=YOUR_API_SECRET",params);
			         	
					Toast.makeText(UserInfoActivity.this,"头像更换成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserInfoActivity.this,"上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A decode or upload exception is only printed; no toast tells the user.
				e.printStackTrace();

			}

		}
		// super runs after every branch, so BaseActivity also sees each result.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/** *裁剪图片 */
	private void crop(Uri uri) {
		
		
		// The output path is fixed, so every crop overwrites the previous avatar file.
		File file = new File(getFilesDir(), "test.jpg");
		Uri testuri = Uri.fromFile(file);
		
		// 裁剪图片意图
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(250, 250, testuri);
		cropImage.setOutlineColor(0xFF03A9F4);
		cropImage.setSourceImage(uri);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(cropImage.getIntent(this),PHOTO_REQUEST_CUT);
	
	}

	protected void getServerInfo() {
		
		System.out.println("请求服务器执行了");
		AsyncHttpClient client = Gl.sharedAsyncClient();
		// The 10000 ms timeout is set on the client from Gl.sharedAsyncClient.
		client.setTimeout(10000);
		
		String url = "http://api.portal.example/android/newtotalmsg.do?sec=YOUR_API_SECRET&uid="+User.shareInstance().getUid();
		client.get(url, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// When state is false the counters keep their earlier values, which start at
					// zero, and the ratio shows "--".
					if (response.getBoolean("state")){
						JSONObject info = response.getJSONObject("info");
						//百度收录数
						bd_includeInfoNum = info.getInt("baidu_shoulushu");
						//百度手机收录数
						bd_mb_includeInfoNum = info.getInt("mbaidu_shoulushu");
						//搜狗收录数
						sg_includeInfoNum = info.getInt("sogou_shoulushu");
						//搜狗手机收录数
						sg_mb_includeInfoNum = info.getInt("msogou_shoulushu");
						//好搜收录数
						hs_includeInfoNum = info.getInt("haosou_shoulushu");
						//神马手机收录数
						sm_mb_includeInfoNum = info.getInt("mshenma_shoulushu");
						//发布总数
						publishInfoNum = info.getInt("zongshu");
						//未收录数
						wei_shoulushu = info.getInt("wei_shoulushu");
						//总收录数
						includedInfoNum = info.getInt("zong_shoulushu");
						// 查询的时间
						queryTime = System.currentTimeMillis();
						
						// A zero publish count shows "--" instead of dividing by zero.
						if (publishInfoNum == 0 ) {
							tv_info_included_proportion.setText("--");
						} else {
							// The float cast keeps the division from being integer division: 3
							// included of 8 published gives 0.375 × 100 = 37.5, shown as "37.50%";
							// without it 3/8 would be 0.
							tv_info_included_proportion.setText(df.format((float)includedInfoNum/publishInfoNum*100) + "%");
						}
					
					}else{
						tv_info_included_proportion.setText("--");
						
						}					
					
					// Runs for both state values, so when state is false the previous or zero
					// counts are shown.
					tv_publish_infoNum.setText(publishInfoNum+"条");
					tv_include_infoNum.setText(includedInfoNum+"条");	
					
				} catch (Exception e) {
					// A missing key throws a JSONException partway through; fields assigned before
					// it keep their new values, but the text views are not updated.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(UserInfoActivity.this!=null){
					new CustomDialog.Builder(UserInfoActivity.this)
					.setMessage("请求数据失败，请检查网络！").show();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	
	}	


	public void logout() {
		
		// Cookies are cleared before the request, so they are gone even if the logout call fails.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		AsyncHttpClient client = Gl.sharedAsyncClient();	
		String url = "http://api.portal.example/android/logout.do?sec=YOUR_API_SECRET&uid="+User.shareInstance().getUid();
		client.get(url, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created here, and onSuccess, onFailure and onFinish each
				// dismiss it only if it is still showing.
				UserInfoActivity.this.progressDialog = ProgressDialog.show(UserInfoActivity.this, null, "正在退出...");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if (UserInfoActivity.this.progressDialog.isShowing() && UserInfoActivity.this.progressDialog != null) {
					UserInfoActivity.this.progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				//取消信息
				if (UserInfoActivity.this.progressDialog.isShowing() && UserInfoActivity.this.progressDialog != null) {
					UserInfoActivity.this.progressDialog.dismiss();
				}
				try {
					// Only state true completes the logout; false leaves the user signed in with
					// no message.
					if(response.getBoolean("state")){
						clearSp("statistic_data");
						clearSp("msgNum");
						User.shareInstance().onLogoutSuccess();
						// The background service is looked up by its class name and stopped only
						// if it is running.
						if(ServiceStatusUtils.isRunningService(getApplicationContext(), "com.galtefen.services.AutoCheckAllIncludeService")) {
							Intent intent = new Intent(getApplicationContext(), AutoCheckAllIncludeService.class);
							stopService(intent);
						}
						// Clearing the static bitmap keeps a later onResume from restoring the old
						// avatar, and PersonalFragment is given null to match.
						bitmap = null;
						PersonalFragment.createPhoto(null,UserInfoActivity.this);
						UserInfoActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (UserInfoActivity.this.progressDialog.isShowing() && UserInfoActivity.this.progressDialog != null) {
					UserInfoActivity.this.progressDialog.dismiss();
				}
				Toast.makeText(UserInfoActivity.this, "退出失败，服务器异常", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * Removes every key in the named preference file; commit writes synchronously before
	 * returning.
	 */
	private void clearSp(String name) {
		SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

}
