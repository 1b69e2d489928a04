/*
 * Drives the app's shell under Robolectric against the local shop server: the main tabs and their
 * web pages, the login gate on the cart, logout from settings, the update download, reopening from
 * a push notification, and exiting with a double back press. Tests that need a member call login,
 * which drives LoginActivity and reads back the session cookie it stored in preferences.
 * Asynchronous replies are awaited with waitFor, which sleeps and idles the main looper until a
 * condition holds or about five seconds pass.
 */
package com.android.baihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.MainActivity;
import com.android.baihong.activity.SettingsActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.fragment.WapFragment;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.util.EncryptionUtil;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	private Application app;

	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		// index is static and picks the tab, as the notification test shows, so a value left by an
		// earlier test would change which tab later tests start on.
		MainActivity.index = 0;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void discoveryTabLoadsItsUrl() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_discovery).performClick();
		// Idling runs whatever the tab click posted, so the WebView has loaded its page before its
		// last URL is read.
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.mall.example/m/site_find.html", shadowOf(webOf(main)).getLastLoadedUrl());
	}

	@Test
	public void cartLoggedOutOpensLoginAndKeepsPreviousTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_discovery).performClick();
		main.findViewById(R.id.rb_cart).performClick();
		ShadowLooper.idleMainLooper();
		// Without a login, choosing the cart starts LoginActivity. The radio group must then fall
		// back to the discovery tab chosen just before, not to the home tab.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_discovery)).isChecked());
	}

	@Test
	public void cartLoggedInShowsCartWithSessionCookie() throws Exception {
		String session = login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_cart).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_cart)).isChecked());
		assertEquals("http://www.mall.example/m/cart.html", shadowOf(webOf(main)).getLastLoadedUrl());
		// The session id from login must be in the WebView cookie store for the server URL, so the
		// cart page opens as that member.
		assertTrue(CookieManager.getInstance().getCookie(BaiHongBaseEntity.SERVER_URL).contains(session));
	}

	@Test
	public void settingsLogoutClearsLoginAfterConfirm() {
		PreferenceHelper pref = PreferenceHelper.getInstance(app);
		// A logged-in state is set first, so logout has something to clear.
		pref.setBooleanValue("log_flag", true);
		pref.setStringValue("cookie", "x");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logoutlayout).performClick();
		// The negative button cancels, so log_flag must still be true. Only the positive button
		// below clears the flag, empties the cookie and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(pref.getBooleanValue("log_flag"));
		settings.findViewById(R.id.logoutlayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(pref.getBooleanValue("log_flag"));
		assertEquals("", pref.getStringValue("cookie"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void wapActivityLoadsBundleUrlWithLoginCookie() throws Exception {
		String session = login();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.shop.example/m/member.html");
		// WapActivity takes its page from a Bundle stored under the extra "bundle", with the page
		// under the key "url".
		Intent intent = new Intent(app, WapActivity.class).putExtra("bundle", bundle);
		WapActivity wap = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
		assertEquals("http://www.shop.example/m/member.html",
				shadowOf((WebView) wap.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(BaiHongBaseEntity.SERVER_URL).contains(session));
		wap.findViewById(R.id.btn_back).performClick();
		assertTrue(wap.isFinishing());
	}

	@Test
	public void updateDownloadsAndInstallsOrWaits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passing null accepts the first update dialog. The later call passes the progress dialog
		// so that an older dialog cannot satisfy the wait.
		AlertDialog notice = updateNotice(null);
		assertEquals("软件更新", shadowOf(notice).getTitle());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(progress.findViewById(R.id.update_progress));
		// The download finishes asynchronously, and the install Intent shows up once the apk has
		// been written.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal length with the apk in stubs shows the whole file was saved to the path the
		// install Intent points at.
		assertEquals(new File("stubs/app.apk").length(), new File(install.getData().getPath()).length());
		assertFalse(progress.isShowing());

		// A second MainActivity checks for updates again, giving a fresh notice to answer with the
		// negative button.
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog later = updateNotice(progress);
		assertEquals("稍后更新", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(later.isShowing());
		assertSame(later, ShadowAlertDialog.getLatestAlertDialog()); // no download dialog
	}

	@Test
	public void notificationOpenedBringsMainToIndexTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED), Manifest.permission.JPUSH_MESSAGE);
		ShadowLooper.idleMainLooper();
		// The opened-notification broadcast must lead to MainActivity being started. Delivering
		// that Intent after setting index to 2 must then check the rb_model tab.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		MainActivity.index = 2;
		controller.newIntent(started);
		assertTrue(((RadioButton) controller.get().findViewById(R.id.rb_model)).isChecked());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Thread.sleep(2100); // the app reads the wall clock
		main.onBackPressed();
		// More than two seconds after the first press, the next press starts a new pair and only
		// warns again. The press right after it finishes the activity.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Logs in the known member through LoginActivity; gives the session cookie it stored. */
	private String login() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// The stored cookie is encoded. After decoding, the regex keeps only the JSESSIONID=value
		// part; if that part is absent, the whole decoded string comes back unchanged.
		String cookies = EncryptionUtil.decode(PreferenceHelper.getInstance(app).getStringValue("cookie"));
		return cookies.replaceAll(".*(JSESSIONID=\\w+).*", "$1");
	}

	/** The home load's progress dialog shows first; the notice follows once the server answers. */
	private static AlertDialog updateNotice(AlertDialog before) throws InterruptedException {
		// Waits for a dialog that differs from before and is titled 软件更新, which skips the progress
		// dialog that appears first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& "软件更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static WebView webOf(MainActivity main) {
		// Gives the WebView of the first WapFragment found, or null when no WapFragment is
		// attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof WapFragment) {
				return (WebView) f.getView().findViewById(R.id.webview);
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The same polling as in the other tests: up to 100 rounds of 50 ms, idling the main
		// looper each round, and returning silently on timeout.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
