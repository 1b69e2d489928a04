/*
 * Robolectric tests of login and sign-up, run against the local shop server. Field checks toast
 * without sending anything. A successful login stores member data and an encoded session cookie in
 * preferences, and a wrong password clears them. The links open the sign-up, password and
 * agreement pages, the sign-up rules refuse in order, and a full sign-up reads its SMS code from a
 * file the server writes. The last test checks that returning to the login page after sign-up logs
 * in by itself, and idle and waitFor drain the main looper so that background replies reach the
 * views.
 */
package com.android.baihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.SignUpActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.http.entity.SmsValidcodeEntity;
import com.android.baihong.util.EncryptionUtil;
import com.android.baihong.view.CheckView;
import com.elrazo.app.net.Http;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private PreferenceHelper pref;

	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		// autoLogin is static and shared between tests. Clearing it keeps a new LoginActivity from
		// logging in by itself.
		LoginActivity.autoLogin = false;
		pref = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void emptyFieldsToastAndSendNothing() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.et_pwd, "123456");
		// An empty phone with a password set gives the phone toast.
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_phone, "13800138000");
		set(a, R.id.et_pwd, "  ");
		// A password of two spaces also counts as empty, so the input is trimmed before the check.
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so no request was started.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginStoresStateAndCloses() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.et_phone, " 13800138000 ");
		set(a, R.id.et_pwd, "123456");
		// The phone has spaces around it, yet the stored userName below is trimmed.
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		assertTrue(pref.getBooleanValue(Constant.KEY_LOG_FLAG));
		assertEquals("1001", pref.getStringValue("member_id"));
		assertEquals("8", pref.getStringValue("merchant_id"));
		assertEquals("13800138000", pref.getStringValue("userName"));
		// The cookie is stored encoded, and decoding it must reveal a session id.
		assertTrue(EncryptionUtil.decode(pref.getStringValue("cookie")).contains("JSESSIONID="));
	}

	@Test
	public void wrongPasswordClearsFlagAndCookie() throws Exception {
		// Stale login state is written first so the failure can be seen wiping it: the flag
		// becomes false, the cookie becomes empty and the page stays open.
		pref.setBooleanValue(Constant.KEY_LOG_FLAG, true);
		pref.setStringValue("cookie", "old");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.et_phone, "13800138000");
		set(a, R.id.et_pwd, "654321");
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pref.getBooleanValue(Constant.KEY_LOG_FLAG));
		assertEquals("", pref.getStringValue("cookie"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void linksOpenTheirPages() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tv_signup).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv_forget_pwd).performClick();
		// Forgot-password and the user agreement open WapActivity pages, while sign-up is a native
		// activity.
		assertPage(shadowOf(a).getNextStartedActivity(), "http://www.shop.example/m/findpassword.html");
		SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		s.findViewById(R.id.tv_user_agreement).performClick();
		assertPage(shadowOf(s).getNextStartedActivity(), "http://www.shop.example/m/help-35-82.html");
	}

	@Test
	public void signUpRulesRefuse() throws Exception {
		SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Losing focus runs the phone check. Ten digits fail locally at once, while eleven digits
		// go to the server, which answers that the number is taken, hence the waitFor.
		loseFocus(s, "1380013800");
		assertEquals("手机号格式不对，请重新填写", ShadowToast.getTextOfLatestToast());
		loseFocus(s, "13800138000");
		waitFor(() -> "该手机号已经被注册，请使用其他手机号注册".equals(ShadowToast.getTextOfLatestToast()));
		set(s, R.id.et_phone, "17755500012");
		set(s, R.id.et_pwd, "abc123");
		set(s, R.id.et_pwd_confirm, "abc124");
		s.findViewById(R.id.btn_signup).performClick();
		// The checks run in order: the password mismatch first, then the picture code, and only
		// then does the SMS code go to the server.
		assertEquals("确认密码和密码不同", ShadowToast.getTextOfLatestToast());
		set(s, R.id.et_pwd_confirm, "abc123");
		set(s, R.id.et_check_code, "!!!!");
		s.findViewById(R.id.btn_signup).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		set(s, R.id.et_check_code, ((CheckView) s.findViewById(R.id.checkView)).getCheckCode().toLowerCase());
		// six digits go to the server, which checks them against the code it sent
		set(s, R.id.et_sms_code, "000000");
		((CheckBox) s.findViewById(R.id.check_box)).setChecked(true);
		// With every local rule met, the request reaches the server, so its reply needs waitFor.
		s.findViewById(R.id.btn_signup).performClick();
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpThenLoginLogsInByItself() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.tv_signup).performClick();
		Intent intent = shadowOf(login.get()).getNextStartedActivity();
		// The login page is paused and stopped, not destroyed, so it can be restarted after
		// sign-up.
		login.pause().stop();
		ActivityController<SignUpActivity> sc = Robolectric.buildActivity(SignUpActivity.class, intent).setup();
		SignUpActivity s = sc.get();
		String phone = "17755500011";
		loseFocus(s, phone);
		// About 0.5 s of idling with no toast shows that a free number passes the server check
		// quietly.
		idle(10);
		assertNull(ShadowToast.getTextOfLatestToast());
		Button send = (Button) s.findViewById(R.id.btn_send_code);
		long before = System.currentTimeMillis();
		send.performClick();
		// Both conditions are waited for together: the success toast and the countdown label
		// starting at 120 s.
		waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()) && "120s重发".equals(send.getText().toString()));
		assertFalse(send.isEnabled());
		// The countdown resumes on reopening, from the time the code was sent.
		assertTrue(pref.getLongValue("send_time") >= before);
		ActivityController<SignUpActivity> again = Robolectric.buildActivity(SignUpActivity.class).setup();
		Button resend = (Button) again.get().findViewById(R.id.btn_send_code);
		assertFalse(resend.isEnabled());
		// A new page built a moment later reads send_time and shows between 110 and 129 s left,
		// still disabled.
		assertTrue(resend.getText().toString().matches("1[12]\\ds重发"));
		// It is destroyed at once so that only the first sign-up page stays in play.
		again.destroy();
		set(s, R.id.et_pwd, "abc123");
		set(s, R.id.et_pwd_confirm, "abc123");
		set(s, R.id.et_check_code, ((CheckView) s.findViewById(R.id.checkView)).getCheckCode());
		// the code comes by SMS (the stand-in's outbox file), never in the reply to the app
		String reply = Http.doPost(BaiHongBaseEntity.SERVER_URL + "/widget", new SmsValidcodeEntity(phone).getStringBody(), null);
		// The file under java.io.tmpdir named by the phone holds the code last sent, and the reply
		// to the direct post must not contain it.
		String code = new String(Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "shopstub-sms/" + phone).toPath()), "UTF-8");
		assertFalse(reply.contains(code));
		set(s, R.id.et_sms_code, code);
		s.findViewById(R.id.btn_signup).performClick();
		// Even with the right SMS code, an unchecked agreement box stops sign-up locally.
		assertEquals("请勾选网络用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) s.findViewById(R.id.check_box)).setChecked(true);
		s.findViewById(R.id.btn_signup).performClick();
		waitFor(s::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		sc.pause().stop().destroy();
		// Bringing the login page back to the front makes it log in with the new account and
		// finish.
		login.restart().start().resume();
		waitFor(login.get()::isFinishing);
		assertTrue(pref.getBooleanValue(Constant.KEY_LOG_FLAG));
		// The new member id is 1003 or higher, above the accounts 1001 and 1002 used in these
		// tests.
		assertTrue(Integer.parseInt(pref.getStringValue("member_id")) >= 1003);
		assertEquals(phone, pref.getStringValue("userName"));
	}

	private static void assertPage(Intent intent, String url) {
		assertEquals(WapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getBundleExtra("bundle").getString("url"));
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void loseFocus(Activity a, String phone) {
		EditText et = (EditText) a.findViewById(R.id.et_phone);
		et.setText(phone);
		// Focusing the phone field and then the password field makes the phone field lose focus,
		// which runs the check. Both requests must succeed.
		assertTrue(et.requestFocus());
		assertTrue(a.findViewById(R.id.et_pwd).requestFocus());
	}

	private static void idle(int n) throws InterruptedException {
		// Each round sleeps 50 ms for background threads, then runs whatever they posted to the
		// main looper.
		for (int i = 0; i < n; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 100 rounds, about 5 s, before the assert below.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			idle(1);
		}
		assertTrue(cond.getAsBoolean());
	}
}
