/*
 * Signs a user in either with account and password or through QQ or WeChat authorization via
 * ShareSDK, posting to the server through the client from Gl.sharedAsyncClient() and acting on the
 * JSON "state" flag of each reply. Clicks route through onClick: account login validates the input
 * and calls doLogin, while the QQ and WeChat buttons reuse a still-valid authorization or start a
 * new one whose listener hands the platform user id to otherLogin. Both login paths, on success,
 * update the User singleton, send the client id, run isAutoCheck and finish. The fields type and
 * openid carry a third-party identity from an unbound otherLogin into a later doLogin, and the
 * "isAutoCheck" preferences decide the isfirst value sent with each request.
 */
package com.galtefen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galtefen.dialog.MyDialog;
import com.galtefen.dialog.logingDialog;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.HYConnectivity;
import com.galtefen.utils.NetUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText write_account, write_psw_login;
	private ImageView qq, wechat;
	private Button login_no;
	private TextView auto_login, forgot_psw;
	/**
	 * Flips on each click of auto_login; its current value picks which of the two icons that click
	 * draws.
	 */
	private Boolean Auto_Login = false;

	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
	/**
	 * Key for the first-login record in sharedPre, replaced by the intent extra in initUI, by the
	 * typed account in doLogin and by tag plus open id in otherLogin, so isFirstLogin always
	 * checks the name of the request about to be sent.
	 */
	private String mUsername = "demo_user" ;
	/**
	 * Holds one string record per login name, whose value equals the name, and, read by uid, the
	 * per-user auto-check boolean; see isAutoCheck.
	 */
	private SharedPreferences sharedPre;
	private SharedPreferences sp;
	private Platform qqPlatform;
	private Platform wxPlatform;
	/**
	 * The clientId is read once in onCreate and sent by saveClientId after each successful login.
	 */
	private String clientId ;
	/**
	 * type and openid hold the third-party identity from the last QQ or WeChat attempt; once both
	 * are set, doLogin sends them with the account credentials so that account gets bound to the
	 * identity.
	 */
	private String type ;
	private String openid ;

	public static boolean isweibo = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		changeTitleText("登录");
		showRegister();
		initEvent();
		// The preferences and platforms must exist before initUI, which reads sp for the saved
		// password and attaches listeners to both platforms; calling initUI earlier would hit null
		// fields.
		sp = getSharedPreferences("loginData", MODE_PRIVATE);
		sharedPre = getSharedPreferences("isAutoCheck",MODE_PRIVATE);
		clientId = Gl.getPreference("clientid");
		qqPlatform = ShareSDK.getPlatform(QQ.NAME);
		wxPlatform = ShareSDK.getPlatform(  Wechat.NAME);
		initUI();
	}
	private void initUI() {
		wechat = (ImageView) findViewById(R.id.wechat);
		wechat.setEnabled(true);
		qq = (ImageView) findViewById(R.id.qq);
		write_account = (EditText) findViewById(R.id.write_account);
		write_account.setText(User.shareInstance().getPassport());
		mUsername = this.getIntent().getStringExtra(EXTRA_EMAIL);
		write_psw_login = (EditText) findViewById(R.id.write_psw_login);
		write_psw_login.setText(sp.getString("password", "")); // 从sp中读取密码
		write_psw_login.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Returns true, consuming the event, for the ljn_login action id or IME_NULL (Enter
			// from a hardware keyboard); any other action falls through to default handling.
			@Override
			public boolean onEditorAction(TextView textView, int id,
					KeyEvent keyEvent) {
				if (id == R.id.ljn_login || id == EditorInfo.IME_NULL) {
					return true;
				}
				return false;
			}
		});
		login_no = (Button) findViewById(R.id.login_no);
		auto_login = (TextView) findViewById(R.id.auto_login);
		forgot_psw = (TextView) findViewById(R.id.forgot_psw);
		login_no.setOnClickListener(this);
		auto_login.setOnClickListener(this);
		forgot_psw.setOnClickListener(this);
		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		// Each callback posts its toast or otherLogin call through runOnUiThread, so views and the
		// request are touched on the main thread whatever thread ShareSDK calls back on.
		qqPlatform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				
				// The user id stored for the authorized platform becomes openid and, with the
				// "mqq" tag, goes to otherLogin.
				PlatformDb db = plat.getDb() ; 
				db.exportData() ;
				type="mqq" ;
				openid = db.getUserId() ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherLogin("mqq", openid) ;
					}
				}) ;
			}
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace() ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_LONG).show() ;
					}
				}) ;
			}
			
			@Override
			public void onCancel(Platform plat, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_LONG).show() ;
					}
				}) ;
			}
		});
		// Mirrors the QQ listener, with the "mwx" tag.
		wxPlatform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				PlatformDb db = plat.getDb() ;
				db.exportData() ;
				type="mwx" ;
				openid = db.getUserId() ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherLogin("mwx", openid) ;
					}
				}) ;
			}
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace() ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_LONG).show() ;
					}
				}) ;
			}
			
			@Override
			public void onCancel(Platform plat, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_LONG).show() ;
					}
				}) ;
			}
		});
	}



	/**
	 * Created only by showProDialog on the account-login path; third-party paths call
	 * closeProDialog without ever showing it, which the null check there tolerates.
	 */
	private ProgressDialog progressDialog;
	private void closeProDialog(){
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	private void showProDialog(){
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, null, "正在登录...");
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both fields are read and trimmed on every click, so input of only spaces counts as empty
		// in the checks below.
		String Account = write_account.getText().toString().trim();
		String Psw = write_psw_login.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_no: // 账号登录
			// Checks run in order: empty account, empty password, no network; the first failure
			// shows a toast and returns before the progress dialog appears.
			if(TextUtils.isEmpty(Account)){
				Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (TextUtils.isEmpty(Psw)) {
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!HYConnectivity.hasNetwork()){
				Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				return ;
			}
			showProDialog();
			doLogin(Account, Psw);
			break;
		case R.id.auto_login: // 自动登录
			// When false, draws automatic_login_no and sets true; the next click draws
			// automatic_login and sets false again.
			if (Auto_Login == false) {
				chooseIcon(R.drawable.automatic_login_no, auto_login, "#a7a7a7");
				Auto_Login = true;
			} else {
				chooseIcon(R.drawable.automatic_login, auto_login, "#a7a7a7");
				Auto_Login = false;
			}
			break;
		case R.id.qq: // qq
			if(!HYConnectivity.hasNetwork()){
				Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				return ;}
				QQonclick();
				isweibo = false;
				break;
			case R.id.wechat: // 微信
				if(!HYConnectivity.hasNetwork()){
					Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					return ;}
					// A still-valid WeChat authorization skips the authorize round trip and logs
					// in with the stored user id; otherwise the old account is removed and
					// authorize() starts afresh, with the result arriving in wxPlatform's
					// listener.
					if (wxPlatform.isAuthValid()) {
						otherLogin("mwx",wxPlatform.getDb().getUserId()) ;
					}else{
						wxPlatform.removeAccount(true);
						wxPlatform.SSOSetting(false);
						wxPlatform.authorize();
					}
					break;
				case R.id.go_register:
					startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
					break;
		}
	}
	/**
	 * setCompoundDrawables needs bounds already set, so the drawable is sized to its minimum width
	 * and height first; it goes to the left of the text.
	 */
	private void chooseIcon(int drawableId, TextView view, String color) {
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
		view.setTextColor(Color.parseColor(color));
	}
	/** 使用QQ认证 */
	private void QQonclick() {
		// Same choice as the WeChat branch: reuse a valid authorization, otherwise clear the
		// account and authorize, with the result arriving through qqPlatform's listener.
		if (qqPlatform.isAuthValid()) {
			otherLogin("mqq",qqPlatform.getDb().getUserId()) ;
		}else{
			qqPlatform.removeAccount(true);
			qqPlatform.SSOSetting(false);
			qqPlatform.authorize();
		}
	}
	public void otherLogin(String type,String openedid) {
		this.type = type;
		openid = openedid;
		// The record key joins tag and id, e.g. type "mqq" with id "123" gives "mqq123", so the
		// same id on QQ and on WeChat gets separate first-login records.
		mUsername = type + openedid;
		// isfirst is 1 when sharedPre has no record for this name and -1 otherwise.
		int isFirst = -1;
		if(isFirstLogin()){
			isFirst = 1;
		}
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		RequestParams params = new RequestParams();
		params.put("open_type",type);
		params.put("open_id", openedid);
		params.put("isfirst", isFirst);
		httpClient.post("http://api.directory.example/android/otherlogin.do?sec=YOUR_API_SECRET",
				params, new JsonHttpResponseHandler(){
					@Override
					public void onFinish() {
						// onFinish and onSuccess both call closeProDialog; the isShowing check
						// turns the second call into a no-op.
						closeProDialog();
						super.onFinish();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("20180515"+response.toString());
						closeProDialog();
						try {
							// A reply without a boolean "state" or without "info" throws
							// JSONException, which is only logged: no dialog appears and the
							// activity stays open.
							if(response.getBoolean("state")){
								JSONObject infoJsonObject = response.getJSONObject("info");
								// Besides the steps doLogin also takes, this path sets
								// resultCodeSucess as the activity result before finishing.
								User.shareInstance().onLoginSucess(true,type,openedid, infoJsonObject);
								setResult(resultCodeSucess);
								saveClientId();
								PersonalFragment.createPhoto(null, LoginActivity.this);
								isAutoCheck();
								finish();
							}else {
								// A false state means the identity has no bound account: "bind"
								// just dismisses, leaving type and openid set so the next account
								// login in doLogin sends them; "register" passes them to
								// RegisterActivity and closes this screen.
								logingDialog.Builder builder = new logingDialog.Builder(LoginActivity.this);
								builder.setMessage("没有绑定账号，请登录已有账号进行绑定没有账号请先注册！");
								builder.setTitle("提示信息");
								builder.setPositiveButton("绑定已有账号", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("没有账号去注册", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
										if(type != null && openid != null){
											intent.putExtra("open_type", type);
											intent.putExtra("open_id", openedid);
										}
										startActivity(intent);
										finish();
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed request or a non-JSON reply shows the generic network error and
						// moves focus to the password field.
						MyDialog dialog = new MyDialog(
								LoginActivity.this, R.layout.layout_dialog,
								R.style.Theme_dialog);
						TextView mMessage = (TextView) dialog
								.findViewById(R.id.message);
						mMessage.setText(getString(R.string.error_net_error));
						dialog.show();
						write_psw_login.requestFocus();
						closeProDialog();
					}
				});
	}
	/**
	 *  自动任务
	 */
	protected void isAutoCheck() {
		// An empty value means this username has no record yet, so the record is written and, for
		// a logged-in user whose getAPNType is 1, AutoCheckAllIncludeService starts. Once the
		// record exists, the service starts only if the boolean stored under the uid is also true.
		if("".equals(sharedPre.getString(User.shareInstance().getUsername(), ""))){
			// 添加记录
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putString(User.shareInstance().getUsername(), User.shareInstance().getUsername()); 
			editor.commit();
			if(User.shareInstance().isLogined() && NetUtil.getAPNType(getApplicationContext()) == 1){
				Intent autoCheckAllIntent = new Intent(getApplicationContext(), AutoCheckAllIncludeService.class);
				startService(autoCheckAllIntent);
			}
		} else {
			boolean isAuto = sharedPre.getBoolean(User.shareInstance().getUid(), false);
			if(isAuto && User.shareInstance().isLogined() && NetUtil.getAPNType(getApplicationContext()) == 1){
				Intent autoCheckAllIntent = new Intent(getApplicationContext(), AutoCheckAllIncludeService.class);
				startService(autoCheckAllIntent);
			}
		}
		// the name logged in with gets a record too: isFirstLogin reads it at the next login, before the username is known
		sharedPre.edit().putString(mUsername, mUsername).commit();
	}
	/**
	 * Posts the uid with clientId; both handlers only defer to the library, so a failure here
	 * shows the user nothing.
	 */
	protected void saveClientId() {
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		RequestParams params = new RequestParams();
		params.put("uid", User.shareInstance().getUid());
		params.put("cid", clientId);
		httpClient.post("http://api.directory.example/android/clientID.do?sec=YOUR_API_SECRET",
				params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	public static final int requestCode = 1;
	/**
	 * The code otherLogin passes to setResult after a successful third-party login.
	 */
	public static final int resultCodeSucess = 2;

	protected void onResume() {
		super.onResume();
	}
	private void doLogin(String mUsername, String mPassword) {
		// The parameter shadows the field, so the field is assigned first; isFirstLogin reads the
		// field and must see the name being sent.
		this.mUsername = mUsername;
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		int isFirst = -1;
		if(isFirstLogin()){
			isFirst = 1;
		}
		RequestParams params = new RequestParams();
		// Set only after a QQ or WeChat attempt in this activity; sending them turns this account
		// login into binding that identity.
		if(type != null && openid != null){
			params.put("open_type", type);
			params.put("open_id", openid);
		}
		params.put("username", mUsername);
		params.put("password", mPassword);
		params.put("isfirst", isFirst);

		httpClient.post("http://api.directory.example/android/login.do?sec=YOUR_API_SECRET", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						closeProDialog();
						super.onFinish();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("登陆成功"+response.toString());
						closeProDialog();
						try {
							// On a false state the credentials were rejected: an error dialog
							// appears, focus returns to the account field and the activity stays
							// open.
							if (response.getBoolean("state")) {
								JSONObject infoJsonObject = response
										.getJSONObject("info");
								// false marks an account login; otherLogin passes true, with type
								// and open id in place of name and password.
								User.shareInstance().onLoginSucess(false,mUsername,
										mPassword,infoJsonObject);
								saveClientId();
								PersonalFragment.createPhoto(null, LoginActivity.this);
								isAutoCheck();
								finish();
							} else {
								MyDialog dialog = new MyDialog(
										LoginActivity.this,
										R.layout.layout_dialog,
										R.style.Theme_dialog);
								TextView mMessage = (TextView) dialog
										.findViewById(R.id.message);
								mMessage.setText("用户名或密码错误，请重新登陆！");
								dialog.show();
								write_account.requestFocus();
							}

						} catch (Exception e) {
							// Any failure while handling the reply, including a missing "state" or
							// "info", is only logged and leaves the screen as it is.
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}
					// Two failure overloads: a JSON error body gets a fixed network message, while
					// a string body gets a 403-specific text when statusCode is 403 and the
					// generic network error otherwise.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						closeProDialog();
						new CustomDialog.Builder(LoginActivity.this).setMessage("登录失败，请检查网络").show();
						write_psw_login.requestFocus();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						MyDialog dialog = new MyDialog(LoginActivity.this, R.layout.layout_dialog,R.style.Theme_dialog);
						TextView mMessage = (TextView) dialog.findViewById(R.id.message);
						if(statusCode==403){
							mMessage.setText("403错误，请稍后重试");
						} else {
							mMessage.setText(getString(R.string.error_net_error));
						}
						dialog.show();
						write_psw_login.requestFocus();
						closeProDialog();
					}
				});
	}
	private boolean isFirstLogin() {
		// getString with default "" yields "" when the name has no record: "alice" on her first
		// login gives true and isfirst 1; after isAutoCheck stores "alice", her next login gives
		// false and -1.
		String isFirst = sharedPre.getString(mUsername, "");
		return (isFirst != null && "".equals(isFirst)) ? true : false;
	}
	/**
	 * Results from started activities are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
	}
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the reference makes a closeProDialog from a reply that arrives later skip the
		// dismiss.
		progressDialog = null;
	}
}
