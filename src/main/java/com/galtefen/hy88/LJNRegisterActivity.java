/*
 * Registers a new account with a phone number, an SMS verification code and a password, and sends
 * the open_type and open_id extras from the intent along when both are present. Tapping get_code
 * checks the number, starts a countdown on handler and asks the server to send a code; the
 * Set-Cookie header of that reply is kept in the CookiePrefsFile preferences. Tapping register_new
 * checks all three fields, then posts them with that saved cookie as a Cookie header. Server
 * replies are shown in one reusable message dialog, and a successful registration closes the
 * screen.
 */
package com.galtefen.hy88;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.dialog.MyDialog;
import com.galtefen.utils.RegexUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.json.JSONObject;

/**          
 * 注册界面
 */
public class LJNRegisterActivity extends LJNBaseActivity implements
		TextWatcher {
	private EditText write_edit, write_verify, write_psw;
	private TextView get_code;
	private Button register_new;
	private SharedPreferences sp;
	/**
	 * Read again from the three fields on every click, so the HTTP callbacks use the values from
	 * the last tap.
	 */
	private String phone_num, verify_num, psw_num;
	/**
	 * requestDialog shows while registration is in flight; dialog shows server and error messages
	 * through mMessage.
	 */
	private MyDialog requestDialog, dialog;
	private TextView mMessage;
	private String type = null;
	private String openid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_register);
		// Keeps the SMS session cookie between getVerifyCode and registerAccount.
		sp = getSharedPreferences("CookiePrefsFile", MODE_PRIVATE);
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("open_type");
			openid = intent.getStringExtra("open_id");
		}
		initView();
		initEvent();
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initUI() {

		requestDialog = new MyDialog(this, 250, 130, R.layout.dialog_layout,
				R.style.Theme_dialog);
		dialog = new MyDialog(this, 250, 125, R.layout.layout_dialog,
				R.style.Theme_dialog);
		// mMessage lives inside dialog, so each message is shown by setting its text and then
		// showing dialog.
		mMessage = (TextView) dialog.findViewById(R.id.message);
		mMessage.setPadding(10, 20, 45, 0);

		// 手机号码
		write_edit = (EditText) findViewById(R.id.write_edit);
		// 验证码
		write_verify = (EditText) findViewById(R.id.write_verify);
		// 密码
		write_psw = (EditText) findViewById(R.id.write_psw);
		// 获取验证码
		get_code = (TextView) findViewById(R.id.get_code);
		// 立即注册
		register_new = (Button) findViewById(R.id.register_new);
		// 设置注册按钮不可点击
		register_new.setClickable(false);
		// 事件监听
		get_code.setOnClickListener(this);
		register_new.setOnClickListener(this);
		write_edit.addTextChangedListener(this);
		write_verify.addTextChangedListener(this);
		write_psw.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 手机号码
		phone_num = write_edit.getText().toString().trim();
		// 验证码
		verify_num = write_verify.getText().toString().trim();
		// 设定密码
		psw_num = write_psw.getText().toString().trim();
		// get_code needs only a valid phone number; register_new checks phone present, phone
		// format, code present, password present and password length in that order, and shows only
		// the first failure.
		switch (v.getId()) {
		case R.id.get_code:// 获取验证码
			if (TextUtils.isEmpty(phone_num)) {// 判断手机号码是否为空
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!RegexUtil.isPhoneNumber(phone_num)) {
				Toast.makeText(this, "输入的手机号不正确", Toast.LENGTH_SHORT).show();
			} else {
				// Starts the countdown before the request goes out, so the button stays locked
				// even if the request fails.
				handler.sendEmptyMessage(0);
				getVerifyCode(phone_num);
			}
			break;
		case R.id.register_new:// 立即注册
			if (TextUtils.isEmpty(phone_num)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!RegexUtil.isPhoneNumber(phone_num)) {
				Toast.makeText(this, "输入的手机号不正确", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(verify_num)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(psw_num)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (psw_num.length() < 6) {
				Toast.makeText(this, "密码长度不得小于6个字符", Toast.LENGTH_SHORT).show();
			} else {
				registerAccount();
			}
			break;
		}
	}

	/*
	 * 会员确认注册
	 */
	private void registerAccount() {
		final AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		// Sends the cookie saved from the SMS reply, or an empty value if none was saved.
		httpClient.addHeader("Cookie", sp.getString("smsCode_Cookie", ""));
		RequestParams params = new RequestParams();
		if (type != null && openid != null) {
			params.put("open_type", type);
			params.put("open_id", openid);
		}
		params.put("user_mobile", phone_num);
		params.put("smscode", verify_num);
		params.put("user_password", psw_num);

		httpClient.post("http://www.portal.example/api/android/reg.do?sec=YOUR_API_SECRET&ver=7", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (!isFinishing()) {
							requestDialog.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Removes the header once the request is done, so later requests through
						// this client do not carry it.
						httpClient.removeHeader("Cookie");
						if (requestDialog.isShowing()) {
							requestDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (requestDialog.isShowing() && requestDialog != null) {
							requestDialog.dismiss();
						}
						System.out.println("请求成功：：" + response);

						try {
							// When state is true, the toast depends on type; a non-null type other
							// than the three listed shows no toast, but the screen still finishes.
							// When state is false, the server's info text is shown in dialog.
							if (response.getBoolean("state")) {
								if (type == null) {
									Toast.makeText(LJNRegisterActivity.this,
											"恭喜您，注册成功", Toast.LENGTH_SHORT).show();
								} else if (type.equals("mqq")) {
									Toast.makeText(LJNRegisterActivity.this,
											"恭喜您，注册成功，账号已绑定QQ", Toast.LENGTH_SHORT).show();
								} else if (type.equals("mwx")) {
									Toast.makeText(LJNRegisterActivity.this,
											"恭喜您，注册成功，账号已绑定微信", Toast.LENGTH_SHORT).show();
								} else if (type.equals("sinaweibo")) {
									Toast.makeText(LJNRegisterActivity.this,
											"恭喜您，注册成功，账号已绑定新浪微博", Toast.LENGTH_SHORT).show();
								}
								finish();
							} else {
								String info = (String) response.get("info");
								System.out.println("response::" + info);
								mMessage.setText("注册失败！" + info);
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						System.out.println("请求失败：：" + statusCode + "::"
								+ responseString);
						try {
							mMessage.setText(getString(R.string.error_net_error));
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	// 获取验证码
	private void getVerifyCode(String phone_num) {
		final AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		// Drops any Cookie header left on the client, so this request does not carry an earlier
		// session cookie.
		httpClient.removeHeader("Cookie");
		RequestParams params = new RequestParams();
		params.put("user_mobile", phone_num);
		httpClient.post("http://www.portal.example/api/android/sendsms.do?sec=YOUR_API_SECRET&ver=7", params,
				new JsonHttpResponseHandler() {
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
						System.out.println("请求成功" + response);
						try {
							// Both outcomes show the server's info text, so only the dialog tells
							// the user the result.
							if (response.getBoolean("state")) {
								String info = (String) response.get("info");
								System.out.println("response::" + info);
								mMessage.setText(info);
								dialog.show();
							} else {
								String info = (String) response.get("info");
								System.out.println("response::" + info);
								mMessage.setText(info);
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 保存短信验证码会话的Cookie，注册时带上
						for (Header header : headers) {
							System.out.println(header.getName());
							if (header.getName().equals("Set-Cookie")) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("smsCode_Cookie",
										header.getValue());
								editor.commit();
							}
						}
						// Clears the client's cookie store, so the session cookie reaches the
						// server only as the header that registerAccount adds.
						CookieStore cookies = (CookieStore) httpClient
								.getHttpContext().getAttribute(
										ClientContext.COOKIE_STORE);
						cookies.clear();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						System.out.println("请求失败" + statusCode
								+ responseString);
						// A failed reply's cookie is saved the same way.
						for (Header header : headers) {
							System.out.println(header.getName());
							if (header.getName().equals("Set-Cookie")) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("smsCode_Cookie",
										header.getValue());
								editor.commit();
							}
						}
						CookieStore cookies = (CookieStore) httpClient
								.getHttpContext().getAttribute(
										ClientContext.COOKIE_STORE);
						cookies.clear();
					}
				});
	}

	/**
	 * One more than the 30 seconds shown, because each message counts down before it shows the
	 * number.
	 */
	private int recLen = 31;
	// 验证码重发倒计时
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			get_code.setEnabled(false);
			recLen--;
			get_code.setText(recLen + "s后重发");
			if (recLen > 0) {
				handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
			} else {
				get_code.setEnabled(true);
				get_code.setText("获取验证码");
				recLen = 31;
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text in any of the three fields enables register_new; clearing a field does not disable
		// it again.
		if (!TextUtils.isEmpty(s.toString())) {
			register_new.setBackgroundResource(R.drawable.shape_ljn_btn);
			register_new.setEnabled(true);// 设置注册按钮可点击
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog = null;
	}

}
