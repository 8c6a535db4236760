/*
 * Walks the account screens through Phone: logging in, registering with the SMS code the server
 * issued, resetting a password and logging out. Each test checks the UserSession singleton, the
 * member file "my" in the app's files directory and the menu label. openLogin calls start(), so it
 * must come first on a fresh phone, and logIn assumes the login screen is on top. One test calls
 * the account APIs directly with distinct action tags to see each reply arrive under its own tag.
 * Another holds the server's lock to delay an answer, so it can time the resend countdown.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.api.FindPasswordApi;
import app.api.LoginApi;
import app.api.RegisterApi;

import com.zalderel.hcz.activity.HomeAct;
import com.zalderel.hcz.activity.LoginAct;
import com.zalderel.hcz.activity.RegisterAct;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** J31 register, J32 log in, J33 find / reset the password, J36 log out. */
public class AccountTest extends AppTestBase {

	/**
	 * The tests read the existence of this file as the sign that a login was saved on the device
	 * and that logout removed it.
	 */
	private File userFile() {
		return new File(phone.app().getFilesDir(), "my");
	}

	/**
	 * From the started home screen, this opens the side menu and then its user entry, which leads
	 * a guest to LoginAct.
	 */
	private Phone openLogin() {
		return phone.start().tap("ib_home_menu").tap("tv_menu_user");
	}

	private void logIn(String account, String password) {
		phone.type("et_login_account", account).type("et_login_password", password).tap("bt_login");
	}

	@Test
	public void logInFromTheMenuSavesTheMember() {
		openLogin();
		assertTrue(phone.top() instanceof LoginAct);
		logIn("13800138000", "abc123");
		assertTrue(phone.top() instanceof HomeAct);
		assertEquals("10001", UserSession.getInstance().userInfo.getMember_id());
		assertTrue(userFile().exists());
		assertEquals("小海", phone.text("tv_menu_user"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		openLogin().tap("bt_login");
		assertEquals("请输入正确的手机号或邮箱", phone.latestToast());
		phone.type("et_login_account", "13800138000").tap("bt_login");
		assertEquals("请输入密码", phone.latestToast());
		logIn("13800138000", "wrong1");
		assertEquals("密码错误", phone.latestToast());
		assertTrue(phone.top() instanceof LoginAct);
		assertFalse(UserSession.getInstance().loggedIn);
	}

	@Test
	public void overlappingAccountRequestsEachReportTheirOwnReply() {
		final Map<String, String> replies = new HashMap<String, String>();
		// Records each reply's code under its action tag; a later put would overwrite an earlier
		// one if two requests shared a tag, so every call below uses its own tag.
		ApiClient.setResponseListener(msg -> replies.put(msg.action, msg.code));
		Map<String, String> wrong = new HashMap<String, String>();
		wrong.put("name", "13800138000");
		wrong.put("login_password", "wrong1");
		Map<String, String> right = new HashMap<String, String>(wrong);
		right.put("login_password", "abc123");
		// Both logins are in flight at once; the asserts expect code 0 for the wrong password and
		// 1 for the right one, so a reply swapped between requests fails the test.
		LoginApi.login(wrong, "login_1");
		LoginApi.login(right, "login_2");
		// The register and find-password calls reuse the wrong map; for these only the arrival of
		// a reply under each tag is checked, not its code.
		RegisterApi.regist(wrong, "register_1");
		RegisterApi.regist(wrong, "register_2");
		FindPasswordApi.loadFindPassword(wrong, "find_1");
		FindPasswordApi.loadFindPassword(wrong, "find_2");
		phone.settle();
		assertEquals("0", replies.get("login_1"));
		assertEquals("1", replies.get("login_2"));
		assertTrue(replies.keySet().containsAll(Arrays.asList("register_1", "register_2", "find_1", "find_2")));
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewMemberIn() {
		openLogin().tap("tv_login_register");
		phone.tap("btn_register");
		assertEquals("请输入手机号", phone.text("tv_regist_megs"));
		phone.type("et_username_register", "13900001111").type("et_psw_register", "12").tap("btn_get_auth_code");
		// Either 60 or 59 is accepted, because the countdown may already have ticked once by the
		// time the text is read.
		assertTrue(phone.text("btn_get_auth_code").matches("(60|59)秒"));
		phone.type("et_input_code", Phone.server().smsCode("13900001111")).tap("btn_register");
		// The code is now the right one, yet the two-character password must still be refused.
		assertEquals("密码须为6-16位字母或数字", phone.text("tv_regist_megs"));

		phone.type("et_psw_register", "newpass1").tap("btn_register");
		assertTrue(phone.top() instanceof HomeAct);
		assertEquals("13900001111", phone.text("tv_menu_user"));
		assertTrue(userFile().exists());
	}

	@Test
	public void registerRefusesAWrongCodeAndARegisteredPhone() {
		openLogin().tap("tv_login_register");
		phone.type("et_username_register", "13800138000").tap("btn_get_auth_code");
		// The server issues no code for an already registered number, and the button stays
		// enabled, so no countdown started.
		assertNull(Phone.server().smsCode("13800138000"));
		assertTrue(phone.find("btn_get_auth_code").isEnabled());

		phone.type("et_username_register", "13900002222").type("et_psw_register", "newpass1").tap("btn_get_auth_code");
		// Picks a code that always differs from the issued one: if the real code is 000000, then
		// 111111 is typed.
		String wrong = Phone.server().smsCode("13900002222").equals("000000") ? "111111" : "000000";
		phone.type("et_input_code", wrong).tap("btn_register");
		assertTrue(phone.top() instanceof RegisterAct);
		assertFalse(phone.text("tv_regist_megs").isEmpty());
		assertFalse(UserSession.getInstance().loggedIn);
	}

	@Test
	public void resetThePasswordByPhoneThenLogInWithTheNewOne() {
		openLogin().tap("tv_login_find_paw");
		phone.tap("bt_find_next");
		assertEquals("请输入正确的手机号或邮箱", phone.text("tv_find_msg"));
		phone.type("et_input_ephone_email", "13800138000").tap("bt_find_next");
		phone.tap("bt_find_intput_code_next");
		assertEquals("请输入验证码", phone.text("tv_find_phone_msg"));
		phone.type("et_input_find_code", Phone.server().smsCode("13800138000")).tap("bt_find_intput_code_next");
		phone.tap("bt_find_set_over");
		assertEquals("密码不能为空", phone.text("tv_find_phone_set_new_msg"));
		phone.type("et_set_new_paw", "reset888").tap("bt_find_set_over").tap("bt_find_login_now");
		logIn("13800138000", "abc123");
		// The old password now fails, which shows the reset replaced it on the server.
		assertEquals("密码错误", phone.latestToast());
		logIn("13800138000", "reset888");
		assertTrue(phone.top() instanceof HomeAct);
	}

	@Test
	public void resendingTheResetCodeRunsOneCountdown() {
		openLogin().tap("tv_login_find_paw");
		phone.type("et_input_ephone_email", "13800138000").tap("bt_find_next");
		// 61 seconds outlast the 60-second countdown started when the first code was sent, so the
		// button offers a resend.
		phone.advance(61000);
		View resend = phone.find("btn_get_auth_find_phone_code");
		assertEquals("重新发送", phone.text("btn_get_auth_find_phone_code"));
		// The server answers five seconds after the tap (it serves one request at a time); the
		// countdown runs from the answer on, so resending waits a full minute after it.
		synchronized (Phone.server()) {
			resend.performClick();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		}
		phone.settle();
		long answered = SystemClock.elapsedRealtime();
		// Steps the main looper 100 ms at a time until the button is enabled, for at most 700
		// steps (70 s), so a countdown that never ends cannot hang the test.
		for (int i = 0; i < 700 && !resend.isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(resend.isEnabled());
		// Suppose the tap was at T, so the answer came at T+5 s. A countdown counted from the tap
		// would re-enable the button at T+60 s, only 55 s after the answer, and this check would
		// fail.
		assertTrue(SystemClock.elapsedRealtime() - answered > 59000);
	}

	@Test
	public void logOutFromTheProfileForgetsTheMember() {
		openLogin();
		logIn("13800138000", "abc123");
		// Opens the profile, taps its logout button, then confirms in the dialog.
		phone.tapText("个人资料").tap("bt_login_out_update").tap("bt_exit");
		assertTrue(phone.top() instanceof HomeAct);
		assertFalse(UserSession.getInstance().loggedIn);
		// Logout must delete the member file that login wrote.
		assertFalse(userFile().exists());
		assertEquals("登录/注册", phone.text("tv_menu_user"));
	}
}
