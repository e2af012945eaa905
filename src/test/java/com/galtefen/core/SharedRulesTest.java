/*
 * Checks three shared rules under Robolectric: being logged in takes both a PHPSESSID cookie in
 * the shared async client's cookie store and an account saved through onLoginSucess, a TimeRecord
 * action counts as expired until it is recorded, and RegexUtil accepts a plain 11-digit 13x number
 * while rejecting other shapes. The tests act on app-wide singletons (User, TimeRecord, the
 * client's cookie store), so each test builds the state it needs itself.
 */
package com.galtefen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtefen.StandInServer;
import com.galtefen.hy88.Gl;
import com.galtefen.model.TimeRecord;
import com.galtefen.model.User;
import com.galtefen.utils.RegexUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on in the shared parts: the logged-in check, the refresh window, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	@Before
	public void server() throws Exception {
		// Only starts the server when needed; nothing here resets its data between tests.
		StandInServer.ensureRunning();
	}

	/**
	 * This is the same store the app's own requests use, so clearing it or adding to it changes
	 * what isLogined sees.
	 */
	private static CookieStore cookies() {
		return (CookieStore) Gl.sharedAsyncClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
	}

	private static void storeAccount() throws Exception {
		// Saves uid 1 / demo as if a successful login answer had just come back.
		User.shareInstance().onLoginSucess(false, "demo", "demo123", new JSONObject(
				"{\"uid\":\"1\",\"username\":\"demo\",\"jifen\":\"10\",\"ranking\":\"1\",\"photo\":\"\"}"));
	}

	@Test
	public void loggedInNeedsTheSessionCookieAndTheStoredAccount() throws Exception {
		User user = User.shareInstance();
		cookies().clear();
		storeAccount();
		// isLogined is expected to drop the stored account when the cookie is missing, which is
		// why the username is read as empty next.
		assertFalse("no session cookie", user.isLogined());
		assertEquals("the stored account is dropped with it", "", user.getUsername() == null ? "" : user.getUsername());

		BasicClientCookie session = new BasicClientCookie("PHPSESSID", "abc");
		session.setDomain(".example");
		cookies().addCookie(session);
		assertFalse("a session cookie without an account", user.isLogined());

		// The cookie and the account are both set again, since the failed check just above may
		// have cleared either of them.
		cookies().addCookie(session);
		storeAccount();
		assertTrue(user.isLogined());
	}

	@Test
	public void refreshWindowExpiresOnlyAfterItsSeconds() {
		TimeRecord record = TimeRecord.shareInstance();
		assertTrue("never done", record.isExpired("rule-test-action", 60));
		record.recordAction("rule-test-action");
		assertFalse(record.isExpired("rule-test-action", 60));
	}

	@Test
	public void onlyMainlandMobileNumbersPass() {
		assertTrue(RegexUtil.isPhoneNumber("13800138000"));
		assertFalse(RegexUtil.isPhoneNumber("12800138000"));
		assertFalse(RegexUtil.isPhoneNumber("1380013800"));
		assertFalse(RegexUtil.isPhoneNumber("+8613800138000"));
	}
}
