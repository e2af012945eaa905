/*
 * Shows the signed-in user's profile: points, rank, nickname, avatar, and counts of published and
 * indexed posts with the indexed share. When the activity is created, it first shows the counts
 * cached in the "statistic_data" SharedPreferences. It then starts an async JSON request whose
 * reply overwrites the fields, the labels and that cache. Tapping the avatar starts a chain of
 * activity results (camera or gallery, then crop, then a media-store lookup) that sets the static
 * bitmap and uploads the file; onResume then draws that bitmap. The statistic rows and the logout
 * button are dispatched through onClick.
 */
package com.galtefen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.autolistview.utils.Camera;
import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.IncludedStatisticActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.ImageUtil;
import com.galtefen.utils.NetUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment implements View.OnClickListener {

	private TextView scoreTextView;
	private TextView rankTextView;
	private TextView nickTextView;
	private TextView tv_publish_infoNum;//发布信息的条数
	private TextView tv_include_infoNum;//收录的信息条数
	private TextView tv_info_included_proportion;//信息发布的收录率
	private LinearLayout ll_publish_info;
	private LinearLayout ll_include_info;
	/** 保存照片的对象 */
	private File tempFile;
	/**
	 * Static, so a picked avatar outlives this instance; onResume applies it whenever it is
	 * non-null, so once set it is re-applied on every resume.
	 */
	private static Bitmap bitmap = null;
	public static String srcPath = "";
	/** 请求相机 */
	private static final int PHOTO_REQUEST_CAMERA = 0;
	/** 请求相册 */
	private static final int PHOTO_REQUEST_GALLERY = 1;
	/** 请求结果 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The camera writes to this name in the external storage root, and onActivityResult rebuilds
	 * the same File to crop it, so both sides must use this one name.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private int publishInfoNum;
	private int includedInfoNum;
	private int bd_includeInfoNum;//百度的收录数量
	private int bd_mb_includeInfoNum;//移动百度的收录数量
	private int sg_mb_includeInfoNum;//移动搜狗的收录数量
	private int sg_includeInfoNum;//搜狗的收录数量
	private int hs_includeInfoNum;//好搜的收录数量
	private int sm_mb_includeInfoNum;//移动神马的收录数量
	/**
	 * Filled only from the server reply and written to the cache; onActivityCreated does not read
	 * it back.
	 */
	private int wei_shoulushu;
	
	/**
	 * Set only when a reply has state true, then persisted and handed to the statistics screen.
	 */
	private long queryTime;//最近一次请求数据的时间点(以毫秒计)
	private SharedPreferences sp;
	public static ImageView avatarImageView;
	private Button logoutButton;
	private MyDialog requestDialog;
	
	private View view;
	/**
	 * Pattern "0.00" always prints two decimals, e.g. 1/3*100 becomes "33.33".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("lifecycle", "进入了 onCreate");
		// The instance is kept across configuration changes, so onCreate, and with it tongBuDatas,
		// runs once per instance while the view is still rebuilt each time.
		setRetainInstance(true);
		// Fired before any view exists; its callback only prints the body, so nothing here depends
		// on it finishing.
		tongBuDatas();//同步一下数据 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("lifecycle", "进入了 onCreateView");
		// Title and button changes happen only when the host is HomePageActivity.
		if(getActivity() instanceof HomePageActivity){
			((HomePageActivity)getActivity()).otherPageHideShareBtn();
			((HomePageActivity)getActivity()).otherPageHidePlusBbn();
			((HomePageActivity)getActivity()).changTitleText("个人信息");
		}
		// Must be assigned before onActivityCreated and the request callback, which both read and
		// write it.
		sp = getActivity().getSharedPreferences("statistic_data", Context.MODE_PRIVATE);
		// Kept in a field because initView looks up every child from this view.
		view = inflater.inflate(R.layout.activity_profile, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the labels are set below, since the TextView fields are null until
		// initView assigns them.
		initView();
		// Created before getServerInfo because the handler's onStart shows it.
		requestDialog = new MyDialog(getActivity(),250,130,R.layout.dialog_layout,R.style.Theme_dialog);
		//取出SharedPreferences里面保存的数据
		publishInfoNum = sp.getInt("publishInfoNum", 0);
		includedInfoNum = sp.getInt("includedInfoNum", 0);
		bd_includeInfoNum = sp.getInt("bd_includeInfoNum", 0);
		bd_mb_includeInfoNum = sp.getInt("bd_mb_includeInfoNum", 0);
		sg_includeInfoNum = sp.getInt("sg_includeInfoNum", 0);
		sg_mb_includeInfoNum = sp.getInt("sg_mb_includeInfoNum", 0);
		hs_includeInfoNum = sp.getInt("hs_includeInfoNum", 0);
		// The field for this counter is stored under the key "sm_includeInfoNum", and the success
		// callback writes that same key, so the two stay in step.
		sm_mb_includeInfoNum= sp.getInt("sm_includeInfoNum", 0);
		queryTime = sp.getLong("queryTime", 0);
		// Asynchronous: the cached values are shown right away below and replaced when the reply
		// arrives.
		getServerInfo();
		/*统计区域*/
		tv_publish_infoNum.setText(publishInfoNum+"条");
		tv_include_infoNum.setText(includedInfoNum+"条");
		//求信息收录率
		if(publishInfoNum == 0){
			tv_info_included_proportion.setText("--");  //若分母为零，则返回 “--”
		}else {
			// The float cast avoids integer division: with 3 of 8, 3/8 would be 0, but
			// (float)3/8*100 = 37.5, shown as "37.50%".
			tv_info_included_proportion.setText(df.format((float)includedInfoNum/publishInfoNum*100)+"%");  
		}
		
		Log.v("lifecycle", "进入了 onActivityCreated");
	}
	
	/*******与服务器端同步数据*******/
	protected void tongBuDatas() {
		HttpUtils utils = new HttpUtils();
		// Failure and cancel do nothing, and success only prints the body; no field or label
		// changes.
		utils.send(HttpRequest.HttpMethod.GET, HYConstants.tongbu, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.result);
			}

		});
	}
	
	/*** 消息统计请求 ***/
	protected void getServerInfo() {
		System.out.println("请求服务器执行了");
		final AsyncHttpClient client = Gl.sharedAsyncClient();
		// A 10000 ms timeout is set on the returned client object before the GET is issued.
		client.setTimeout(10000);
		
		// The uid comes from the User singleton at call time.
		String url = "http://www.directory.example/api/android/newtotalmsg.do?sec=YOUR_API_SECRET&ver=7&uid="
				+ User.shareInstance().getUid();
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Dismissed in onFinish, which runs after either success or failure, so the dialog
				// closes in both cases.
				requestDialog.show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
				}
			}

			// 返回的是一个JSONObject
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// A missing key makes getBoolean or getInt throw; the catch below then leaves
					// labels and cache as they were.
					boolean state = response.getBoolean("state");
					// When state is false the fields keep their earlier, cached values; the counts
					// and the cache are still rewritten below, only the share shows "--".
					if(state){
						JSONObject info = response.getJSONObject("info");
						bd_includeInfoNum= info.getInt("baidu_shoulushu");  //百度
						bd_mb_includeInfoNum = info.getInt("mbaidu_shoulushu");  //移动百度
						sg_includeInfoNum = info.getInt("sogou_shoulushu"); //搜狗
						sg_mb_includeInfoNum = info.getInt("msogou_shoulushu");  //移动搜狗
						hs_includeInfoNum =info.getInt("haosou_shoulushu");  //好搜
						sm_mb_includeInfoNum = info.getInt("mshenma_shoulushu");  //移动神马
						publishInfoNum = info.getInt("zongshu");
						wei_shoulushu = info.getInt("wei_shoulushu");
						includedInfoNum = info.getInt("zong_shoulushu");
						// Updated only on state true, so a false reply keeps the older time.
						queryTime = System.currentTimeMillis();
						
						if(publishInfoNum == 0){
							tv_info_included_proportion.setText("--");  //若分母为零，则返回 “--”
						}else {
							tv_info_included_proportion.setText(df.format((float)includedInfoNum/publishInfoNum*100)+"%");  
						}
					}else{
						tv_info_included_proportion.setText("--");  //返回的state为false时，也为 “--”
					}
					tv_publish_infoNum.setText(publishInfoNum+"条");
					tv_include_infoNum.setText(includedInfoNum+"条");
					//同时更新统计数据
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("publishInfoNum", publishInfoNum);
					editor.putInt("includedInfoNum", includedInfoNum);
					editor.putInt("wei_shoulushu", wei_shoulushu);  //未收录
					editor.putInt("bd_mb_includeInfoNum", bd_mb_includeInfoNum);  //移动百度的收录
					editor.putInt("bd_includeInfoNum", bd_includeInfoNum); //百度搜录
					editor.putInt("sg_includeInfoNum", sg_includeInfoNum); //搜狗收录
					editor.putInt("sg_mb_includeInfoNum", sg_mb_includeInfoNum);  //移动搜狗收录
					// The moving-engine counter shares one key name with the read in
					// onActivityCreated, "sm_includeInfoNum".
					editor.putInt("sm_includeInfoNum", sm_mb_includeInfoNum);  //移动神马收录
					editor.putInt("hs_includeInfoNum", hs_includeInfoNum);  //好搜收录
					editor.putLong("queryTime", queryTime);
					editor.commit();  //提交保存的数据
				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
				//页面仍在时弹出提示
				if(getActivity() != null){
					new CustomDialog.Builder(getActivity())
							.setMessage("请求数据失败，请检查网络！")
							.show();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}
	
	@Override
	public void onDestroy() {
		Log.v("UserFragment", "进入了 onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("lifecycle", "进入了 onDetach");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.v("lifecycle", "进入了 onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//把侧边菜单切换到 MenuFragment 的 headlayout 按钮
		((MenuFragment) ((HomePageActivity) getActivity())
		.menuFragment)
		.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity())
		.menuFragment).headlayout);
		// The toast appears only when NetUtil reports an APN type other than 1 and the connection
		// is not a fast mobile one.
		if(NetUtil.getAPNType(getActivity()) != 1 && !HWFConnectivity.isFastMobileNetwork(getActivity())){
			Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG).show();  
		}
		
		//显示新选取的头像
		if(bitmap!=null){
			avatarImageView.setImageBitmap(ImageUtil.getRoundBitmap(bitmap));
			MenuFragment.createPhoto(bitmap, getActivity());
		}
	}
	protected void initView() {
		ll_publish_info = (LinearLayout) view.findViewById(R.id.ll_publish_info);
		ll_include_info = (LinearLayout) view.findViewById(R.id.ll_include_info);
		ll_publish_info.setOnClickListener(this);
		ll_include_info.setOnClickListener(this);
		scoreTextView = (TextView) view.findViewById(R.id.tv_score);
		rankTextView = (TextView) view.findViewById(R.id.tv_rank);
		nickTextView = (TextView) view.findViewById(R.id.tv_nick);
		tv_publish_infoNum = (TextView) view.findViewById(R.id.tv_publish_infoNum);
		tv_include_infoNum = (TextView) view.findViewById(R.id.tv_include_infoNum);
		tv_info_included_proportion = (TextView) view.findViewById(R.id.tv_info_included_proportion);
		avatarImageView = (ImageView) view.findViewById(R.id.iv_avatar);
		//设置圆图
		avatarImageView.setImageBitmap(ImageUtil.getRoundBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.user)));
		//退出登录
		logoutButton = (Button) view.findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
		
		// All three labels read the User singleton once, when the view is built.
		scoreTextView.setText(User.shareInstance().getJifen() + "积分");
		rankTextView.setText(User.shareInstance().getRanking() + "名");
		nickTextView.setText(User.shareInstance().getUsername());
		ImageUtil.setPhoto(avatarImageView);
		avatarImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("更换头像")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[] { "拍照", "从相册选择" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// which is the item index (0 for "拍照", 1 for "从相册选择"), so
										// the request-code constants double as list positions.
										switch (which) {
										//选择拍照为0,打开本地相机
										case PHOTO_REQUEST_CAMERA:
											camera();
											break;
										//否则，打开本地的图库选取图片
										case PHOTO_REQUEST_GALLERY:
											gallery();
											break;
										default:
										}
									}
								})
						.setNegativeButton("取消", null).show();

			}
		});
	}
	@Override 
	public void onStart() { 
	super.onStart();
	Log.v("lifecycle", "进入了 onStart");
	} 
	@Override
	public void onStop() { 
		super.onStop();
	Log.v("lifecycle", "进入了 onStop");
	} 
		
	/**
	 * 从相册获取
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The result comes back under PHOTO_REQUEST_GALLERY, where only a non-null data is checked
		// before cropping.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		Log.v("lifecycle", "进入了 onDetach");
	}

	/**
	 * 从相机获取
	 */
	public void camera() {
		/** Intent 是 Android 程序中各组件之间进行通信的一种方式 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (ImageUtil.hasSdcard()) {
			// from API 24 on the file is given through the FileProvider (a file:// URI there ends the app)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Camera.fileUri(getActivity(), new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		// Without an SD card no EXTRA_OUTPUT is set, and the result branch then shows the no-card
		// toast instead of cropping.
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 当选择好图片时，回调的方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("lifecycle", "进入了 onActivityResult");
		// The request codes chain: gallery or camera leads to crop, and the crop result
		// (PHOTO_REQUEST_CUT) does the lookup and upload.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			if (ImageUtil.hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Camera.fileUri(getActivity(), tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			// With "return-data" false the cropped image arrives as a URI in data, so its file
			// path is read from the media store's DATA column.
			try {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// 查询媒体库中该图片的记录
				Cursor actualimagecursor = getActivity().getContentResolver().query(
						originalUri, proj, null, null, null);
				// 图片路径所在列的索引
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ， 这个很重要， 不小心很容易引起越界
				actualimagecursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				Log.v("src", String.valueOf(img_path));
				// Stored in UserInfoActivity.srcPath, not in this class's own srcPath.
				UserInfoActivity.srcPath = img_path;
				// Assigning the static bitmap is what lets the next onResume show the new avatar.
				bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), originalUri);
				
				if(UserInfoActivity.srcPath!=null){
					Map<String,String> params = new HashMap<String,String>();
					params.put("uid", User.shareInstance().getUid());
					// The uid is sent as a form parameter, and the success toast is shown right
					// after this call without checking its outcome.
					ImageUtil.toUploadFile(UserInfoActivity.srcPath,
							"http://directory.example/api/android/updateuser.do?sec=YOUR_API_SECRET&ver=7",params);
					Toast.makeText(getActivity(), "头像更换成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getActivity(), "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", false);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_publish_info:  //我的发布
			// Replaces the home activity's content with the user's message list.
			Fragment fragment = new MyMessageFragment();
			((HomePageActivity) getActivity()).switchContent(fragment);
			break;
		case R.id.ll_include_info:  //收录
			// Passes the in-memory counters and queryTime; these extra keys differ from the
			// preference keys, e.g. "sm_includedNum" against "sm_includeInfoNum".
			Intent intent =new Intent(getActivity(),IncludedStatisticActivity.class);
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
		case R.id.btn_logout: //退出登录
			//退出之前  首先将按钮变灰
			logoutButton.setEnabled(false);
			//qq登录状态也要退出
			if("mqq".equals(User.shareInstance().getOpen_type())){
				String APP_ID="YOUR_QQ_APP_ID";
				Tencent mTencent = Tencent.createInstance(APP_ID, getActivity());
				mTencent.logout(getActivity());
			}
			
			((HomePageActivity) getActivity()).logout(); 
			break;

		default:
			break;
		}
	}
}
