/*
 * Robolectric tests of the account flows against StandInServer. Each test starts from the reset
 * seed, drives activities by typing into EditTexts and clicking, and waits with Ui.until for
 * asynchronous answers. Assertions read toasts, the layout_dialog message, PersonalFragment's
 * static views and the User singleton, or query the server directly. The system properties
 * sharesdk.userId and sharesdk.cancel steer the social sign-in; tearDown clears them together with
 * the QQ account and the isfirst interceptor. Without that, the shared client and global state
 * would leak into later tests.
 */
package com.galtefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.galtefen.StandInServer;
import com.galtefen.Ui;
import com.galtefen.activity.IncludeActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MainActivity;
import com.galtefen.activity.RegisterActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.LJNRegisterActivity;
import com.galtefen.hy88.R;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in (password, QQ/WeChat), register with an SMS code, log out, user info and avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Every test starts from seed.json, logged out, with empty singletons.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
	}

	/**
	 * Gl's client is shared across tests, so an interceptor left installed would go on recording
	 * later tests' requests.
	 */
	@After
	public void tearDown() {
		System.clearProperty("sharesdk.userId");
		System.clearProperty("sharesdk.cancel");
		ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
		// isFirstSent is set only by loginIsFirst, so it stays null in test runs that never called
		// it. Removal goes by the lambda's class.
		if (isFirstSent != null) {
			((AbstractHttpClient) Gl.sharedAsyncClient().getHttpClient()).removeRequestInterceptorByClass(isFirstSent.getClass());
		}
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network is what lets the first login start AutoCheckAllIncludeService,
		// which is checked further down.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		myTab();
		assertEquals("登录用户中心", PersonalFragment.user_name.getText().toString());
		// The recorder is installed before any login, so the list holds the isfirst value of every
		// login request in order.
		List<String> isFirst = loginIsFirst();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Validation order: an empty account gives a toast, then a missing password gives a toast;
		// only then does a wrong password reach the server and produce the dialog.
		type(login, R.id.write_account, "");
		login.findViewById(R.id.login_no).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.write_account, "demo");
		login.findViewById(R.id.login_no).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.write_psw_login, "wrong-password");
		login.findViewById(R.id.login_no).performClick();
		assertEquals("用户名或密码错误，请重新登陆！", dialogMessage());

		type(login, R.id.write_psw_login, "demo123");
		login.findViewById(R.id.login_no).performClick();
		// The login screen finishes only on success.
		Ui.until(login::isFinishing);
		assertEquals("1", User.shareInstance().getUid());
		assertTrue(User.shareInstance().isLogined());
		assertEquals("演示用户", PersonalFragment.user_name.getText().toString());
		Intent started;
		// The loop drains started services until AutoCheckAllIncludeService appears. assertNotNull
		// fails if the queue runs out first.
		do { // first login on wifi: the background check starts
			started = shadowOf(app).getNextStartedService();
			assertNotNull(started);
		} while (!started.getComponent().getClassName().equals(AutoCheckAllIncludeService.class.getName()));

		// logged out, the same account logs in again: no longer a first login
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.btn_logout).performClick();
		Ui.until(info::isFinishing);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.write_account, "demo");
		type(again, R.id.write_psw_login, "demo123");
		again.findViewById(R.id.login_no).performClick();
		Ui.until(again::isFinishing);
		// The requests were the wrong password (1), the first correct login (1) and the login
		// after logout (-1). The two empty-field attempts never reached the server.
		assertEquals(Arrays.asList("1", "1", "-1"), isFirst);
	}

	/** A cancel; the QQ users of the seed (the stand-in's default id) and of second.json log in, the latter twice (no longer first); logout signs out of QQ. */
	@Test
	public void logInWithQq() throws Exception {
		// With sharesdk.cancel set, the QQ click ends in the cancel toast. The property is cleared
		// before the real sign-ins.
		System.setProperty("sharesdk.cancel", "true");
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.qq).performClick();
		Ui.until(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast()));
		System.clearProperty("sharesdk.cancel");
		List<String> isFirst = loginIsFirst();
		// Each row lists the data file, the open id and the expected uid. The third row repeats
		// the second, so its isfirst must be -1 even though the data was reloaded.
		for (String[] set : new String[][] {{"seed.json", "qq-open-id-demo", "1"}, {"second.json", "qq-open-id-wang", "7"},
				{"second.json", "qq-open-id-wang", "7"}}) {
			StandInServer.reset(set[0]);
			System.setProperty("sharesdk.userId", set[1]);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.qq).performClick();
			Ui.until(login::isFinishing);
			assertEquals(set[2], User.shareInstance().getUid());
			// QQ logins are recorded with the open_type mqq.
			assertEquals("mqq", User.shareInstance().getOpen_type());
			assertTrue(User.shareInstance().isLogined());
			UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
			info.findViewById(R.id.btn_logout).performClick();
			Ui.until(info::isFinishing);
		}
		assertEquals(Arrays.asList("1", "1", "-1"), isFirst); // the same QQ user again: not a first login
	}

	/** An open id bound to no account: the dialog's register button opens RegisterActivity, which binds it. */
	@Test
	public void unboundWechatRegistersAndBinds() throws Exception {
		System.setProperty("sharesdk.userId", "wx-open-id-new");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wechat).performClick();
		// An open id bound to no account shows this dialog instead of finishing the login screen.
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有绑定账号，请登录已有账号进行绑定没有账号请先注册！", shadowOf(dialog).getMessage().toString());
		// The negative button is the register choice. The login screen passes open_type and
		// open_id on in the intent it starts.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.until(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("mwx", next.getStringExtra("open_type"));
		assertEquals("wx-open-id-new", next.getStringExtra("open_id"));
		// RegisterActivity is built from that intent, so registration binds the WeChat id, as the
		// toast confirms.
		register(Robolectric.buildActivity(RegisterActivity.class, next).setup().get(), "13700137001", "secret1");
		assertEquals("恭喜您，注册成功，账号已绑定微信", ShadowToast.getTextOfLatestToast());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The same sharesdk.userId now logs in directly, as the newly registered phone number.
		again.findViewById(R.id.wechat).performClick();
		Ui.until(again::isFinishing);
		assertEquals("13700137001", User.shareInstance().getUsername());
	}

	/** A QQ session still valid from an earlier sign-in, its open id bound to no account: both of the dialog's ways bind it. */
	@Test
	public void stillValidUnboundQqSessionBindsOnRegisterOrLogin() throws Exception {
		System.setProperty("sharesdk.userId", "qq-open-id-new");
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.qq).performClick(); // signs in to QQ
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button tries registration and the positive one binds by account login.
		// ShadowAlertDialog.reset makes each wait see a new dialog, not the previous one.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			ShadowAlertDialog.reset();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.qq).performClick(); // the session is still valid
			Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			if (button == AlertDialog.BUTTON_NEGATIVE) { // 没有账号去注册
				Ui.until(login::isFinishing);
				Intent next = shadowOf(login).getNextStartedActivity();
				assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("qq-open-id-new", next.getStringExtra("open_id"));
			} else { // 绑定已有账号: the account login binds it
				type(login, R.id.write_account, "demo");
				type(login, R.id.write_psw_login, "demo123");
				login.findViewById(R.id.login_no).performClick();
				Ui.until(login::isFinishing);
			}
		}
		// The server now resolves the new QQ id to uid 1, which shows that the positive path bound
		// it to the demo account.
		assertEquals("1", new JSONObject(StandInServer.get("http://api.portal.example/android/otherlogin.do?open_type=mqq"
				+ "&open_id=qq-open-id-new")).getJSONObject("info").getString("uid"));
	}

	/** The registration request gets no answer: its waiting dialog goes. */
	@Test
	public void registrationWithoutAnAnswerClosesTheWaitingDialog() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askCode(register, "13700137003");
		type(register, R.id.write_verify, code("13700137003"));
		type(register, R.id.write_psw, "secret3");
		// Port 1 on localhost refuses the connection. The finally block removes the proxy again,
		// because the client is shared with later tests.
		Gl.sharedAsyncClient().setProxy("127.0.0.1", 1); // a closed port: the connection is refused
		try {
			ShadowDialog.reset();
			register.findViewById(R.id.register_new).performClick();
			// The wait succeeds only once the dialog opened by this click has been dismissed.
			Ui.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Gl.sharedAsyncClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.get_code).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A seven-digit number fails the format check before any request is made.
		type(register, R.id.write_edit, "1370013");
		register.findViewById(R.id.get_code).performClick();
		assertEquals("输入的手机号不正确", ShadowToast.getTextOfLatestToast());
		// 13800138000 is already registered in the seed data.
		assertEquals("该手机号已注册", askCode(register, "13800138000"));

		assertEquals("验证码已发送至13700137000，请注意查收", askCode(register, "13700137000"));
		// After a code is sent, the button stays disabled and shows a countdown.
		assertFalse(register.findViewById(R.id.get_code).isEnabled());
		assertTrue(text(register, R.id.get_code).endsWith("s后重发"));
		// This picks a wrong code that surely differs from the real one: 111111 if the real code
		// is 000000, otherwise 000000.
		type(register, R.id.write_verify, "000000".equals(code("13700137000")) ? "111111" : "000000");
		type(register, R.id.write_psw, "secret1");
		register.findViewById(R.id.register_new).performClick();
		assertEquals("注册失败！验证码错误", dialogMessage());
		type(register, R.id.write_verify, code("13700137000"));
		register.findViewById(R.id.register_new).performClick();
		Ui.until(register::isFinishing);
		assertEquals("恭喜您，注册成功", ShadowToast.getTextOfLatestToast());
		logIn("13700137000", "secret1");
		assertEquals("13700137000", User.shareInstance().getUsername());
	}

	@Test
	public void bTwinRegistersToo() throws Exception {
		// LJNRegisterActivity uses the same view ids, so the shared register helper drives it. The
		// server login below confirms that the account exists.
		register(Robolectric.buildActivity(LJNRegisterActivity.class).setup().get(), "13700137002", "secret2");
		assertEquals("恭喜您，注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new JSONObject(StandInServer.get(
				"http://api.portal.example/android/login.do?username=13700137002&password=secret2")).getBoolean("state"));
	}

	@Test
	public void bTwinClosesItsLoadingDialogWhenRegistrationFails() throws Exception {
		Activity register = Robolectric.buildActivity(LJNRegisterActivity.class).setup().get();
		type(register, R.id.write_edit, "13700137003");
		type(register, R.id.write_verify, "123456");
		type(register, R.id.write_psw, "secret3");
		// With no retries and a refused proxy, the request fails at once. The dialog must close
		// while the screen stays open.
		Gl.sharedAsyncClient().setMaxRetriesAndTimeout(0, 0);
		Gl.sharedAsyncClient().setProxy("127.0.0.1", 1); // no network: nothing answers there
		register.findViewById(R.id.register_new).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(register.isFinishing());
	}

	@Test
	public void logOut() throws Exception {
		myTab();
		logIn("demo", "demo123");
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AutoCheckAllIncludeService.class);
		// The service list is faked so that logout finds AutoCheckAllIncludeService running; the
		// last assertion checks that logout stopped it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.btn_logout).performClick();
		Ui.until(info::isFinishing);
		assertEquals("", User.shareInstance().getUid());
		assertFalse(User.shareInstance().isLogined());
		assertEquals("登录用户中心", PersonalFragment.user_name.getText().toString());
		assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void userInfoAndAvatar() throws Exception {
		MainActivity main = myTab();
		logIn("demo", "demo123");
		// The totals are read from the server, so the assertions follow the seed data instead of
		// fixed numbers.
		JSONObject totals = new JSONObject(StandInServer.get("http://api.portal.example/android/newtotalmsg.do?uid=1"))
				.getJSONObject("info");
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = controller.get();
		// Waiting for the published count covers the asynchronous load; the other fields are set
		// by then.
		Ui.until(() -> text(info, R.id.tv_publish_infoNum).equals(totals.optInt("zongshu") + "条"));
		assertEquals("演示用户", text(info, R.id.tv_nick));
		assertEquals("120积分", text(info, R.id.tv_score));
		assertEquals("1名", text(info, R.id.tv_rank));
		assertEquals(totals.getInt("zong_shoulushu") + "条", text(info, R.id.tv_include_infoNum));
		info.findViewById(R.id.ll_include_info).performClick();
		IncludeActivity include = Robolectric.buildActivity(IncludeActivity.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
		assertEquals("百度PC收录 " + totals.getInt("baidu_shoulushu") + "条", text(include, R.id.tv_baidu_includedNum));

		// 从相册选择: the picked picture goes to the crop screen, whose 250x250 result is uploaded
		info.findViewById(R.id.iv_avatar).performClick();
		// Item 1 of the avatar dialog is the album choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// Pausing before receiveResult and resuming afterwards mirrors returning from the picker
		// and crop screens.
		controller.pause();
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 250x250 JPEG is written to the crop's output path; after the RESULT_OK, the app
		// uploads that file.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		controller.resume();
		assertEquals("头像更换成功", ShadowToast.getTextOfLatestToast());
		// The server's photo URL changes to an /img/up/ path once the upload is stored.
		Ui.until(() -> login("demo", "demo123").optJSONObject("info").optString("photo").contains("/img/up/"));
		assertEquals(250, ((BitmapDrawable) PersonalFragment.head_photo.getDrawable()).getBitmap().getWidth());
		// the answer's URL is kept, so the header shows the new avatar after a tab switch
		Ui.until(() -> User.shareInstance().getPhoto().contains("/img/up/"));
		// The tab switch gives the header a new ImageView, so the wait requires a different
		// instance showing the 250-pixel bitmap.
		ImageView before = PersonalFragment.head_photo;
		main.findViewById(R.id.home_ye).performClick();
		main.findViewById(R.id.my_hy).performClick();
		Ui.until(() -> PersonalFragment.head_photo != before && PersonalFragment.head_photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) PersonalFragment.head_photo.getDrawable()).getBitmap().getWidth() == 250);
		// the next member on this phone keeps their own (96 px) avatar when opening the user centre
		info.findViewById(R.id.btn_logout).performClick();
		Ui.until(info::isFinishing);
		// The second seed account's avatar is 96 pixels wide. Opening UserInfoActivity must not
		// put the previous member's avatar back.
		logIn("13900139000", "test123");
		Ui.until(() -> PersonalFragment.head_photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) PersonalFragment.head_photo.getDrawable()).getBitmap().getWidth() == 96);
		Robolectric.buildActivity(UserInfoActivity.class).setup();
		assertEquals(96, ((BitmapDrawable) PersonalFragment.head_photo.getDrawable()).getBitmap().getWidth());
	}

	/** 拍照: the camera writes through the FileProvider, and that same picture goes to the crop screen; a cancelled crop changes nothing. */
	@Test
	public void cameraPictureGoesToTheCrop() throws Exception {
		// Mounted external storage makes the camera path use the FileProvider file under
		// external/hy88/temp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("demo", "demo123");
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = controller.get();
		info.findViewById(R.id.iv_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult capture = shadowOf(info).getNextStartedActivityForResult();
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://com.galtefen.hy88.fileprovider/external/hy88/temp/temp_photo.jpg", photo.toString());
		controller.pause();
		// The camera returns no data; the crop must use the app's own EXTRA_OUTPUT URI.
		shadowOf(info).receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// A cancelled crop uploads nothing, so the success toast must not appear.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertNotEquals("头像更换成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * This holds the last installed recorder, so tearDown can remove it.
	 */
	private static HttpRequestInterceptor isFirstSent;

	/** The isfirst values that LoginActivity's login calls send, in order. */
	private static List<String> loginIsFirst() {
		// The list is synchronized because interceptors run on the client's worker threads.
		List<String> sent = Collections.synchronizedList(new ArrayList<>());
		((AbstractHttpClient) Gl.sharedAsyncClient().getHttpClient()).addRequestInterceptor(isFirstSent = (request, context) -> {
			// Only requests with a body sent to the directory host are read. The pattern takes one
			// optionally negative digit, so "isfirst=-1" records "-1".
			String url = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();
			if (url.startsWith("http://api.directory.example/") && request instanceof HttpEntityEnclosingRequest) {
				Matcher value = Pattern.compile("isfirst=(-?\\d)")
						.matcher(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()));
				if (value.find()) {
					sent.add(value.group(1));
				}
			}
		});
		return sent;
	}

	private static MainActivity myTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_hy).performClick();
		// The fragment's static user_name exists only after the tab has been created, so the wait
		// checks both conditions.
		Ui.until(() -> PersonalFragment.user_name != null && PersonalFragment.user_name.isShown());
		return main;
	}

	private static void logIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.write_account, account);
		type(login, R.id.write_psw_login, password);
		login.findViewById(R.id.login_no).performClick();
		Ui.until(login::isFinishing);
	}

	/** Asks the code for the number, types the code the phone got and the password, registers. */
	private static void register(Activity register, String phone, String password) throws Exception {
		askCode(register, phone);
		type(register, R.id.write_verify, code(phone));
		type(register, R.id.write_psw, password);
		register.findViewById(R.id.register_new).performClick();
		// The helper waits for the screen to finish, so it suits successful registrations only.
		Ui.until(register::isFinishing);
	}

	private static String askCode(Activity register, String phone) throws Exception {
		type(register, R.id.write_edit, phone);
		register.findViewById(R.id.get_code).performClick();
		// Both outcomes, an already registered number and a sent code, arrive as a message dialog.
		return dialogMessage();
	}

	/** The code as the phone got it (the stand-in server's SMS outbox). */
	private static String code(String phone) throws Exception {
		// The code is read from the server's SMS outbox for that number.
		return new JSONObject(StandInServer.get("http://api.portal.example/stub/sms?phone=" + phone))
				.getJSONObject("info").getString("code");
	}

	private static JSONObject login(String account, String password) {
		try {
			return new JSONObject(StandInServer.get("http://api.portal.example/android/login.do?username=" + account
					+ "&password=" + password));
		} catch (Exception e) {
			// The checked exception is wrapped so that login can be called inside a Ui.until
			// lambda.
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the next message dialog (layout_dialog) and returns its text. */
	private static String dialogMessage() throws Exception {
		// The reset makes the wait ignore dialogs from earlier steps; only a dialog that has the
		// R.id.message view counts.
		ShadowDialog.reset();
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
