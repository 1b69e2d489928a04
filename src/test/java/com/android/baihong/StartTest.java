/*
 * Starts MainActivity with the local shop server running and checks the first screen: a push
 * registration id exists, the home tab and BaiHongFragment are shown, and the home menu fills with
 * four buttons. The menu comes from the server asynchronously, so the test polls the toolbar,
 * sleeping and idling the main looper, before it prints the selected tab and the menu names.
 */
package com.android.baihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.android.baihong.activity.MainActivity;
import com.android.baihong.fragment.BaiHongFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopServer;

/**
 * Starts the app as its host does and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		// index is static, so it is reset here to make the home tab the one selected at start.
		MainActivity.index = 0;
	}

	@Test
	public void startShowsHomeTab() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// getRegistrationID gives an empty string until init has run, so a non-empty id shows that
		// startup initialised push.
		assertFalse(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()).isEmpty());
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_tabs);
		assertEquals(R.id.rb_baihong, tabs.getCheckedRadioButtonId());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof BaiHongFragment);

		LinearLayout menu = (LinearLayout) activity.findViewById(R.id.ll_tool_bar);
		// Up to 100 rounds of 50 ms. If the menu never arrives, the count assertion at the end
		// fails.
		for (int i = 0; i < 100 && menu.getChildCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(((Button) menu.getChildAt(i)).getText());
		}
		System.out.println("选中标签: " + ((RadioButton) activity.findViewById(tabs.getCheckedRadioButtonId())).getText()
				+ "\n首页菜单: " + names);
		assertEquals(4, menu.getChildCount());
	}
}
