package com.android.baihong;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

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

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		ShopServer.ensureStarted();
	}

	@Test
	public void startShowsHomeTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertFalse(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()).isEmpty());
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_baihong)).isChecked());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof BaiHongFragment);
	}
}
