/*
 * Robolectric tests of the home tab of MainActivity, run against the locally started shop server.
 * The home data must fill the banner pager, the four-button tool bar and the floors, and taps on
 * them must open WapActivity with the expected url. Other tests check that menu icons land in the
 * file cache, that pull-to-refresh and the parse-error path update the state text, and that the
 * unread badge and message button follow the stored login. Each test calls start() to build the
 * activity and wait for the tool bar. waitFor polls conditions that depend on background network
 * work by sleeping and draining the main looper.
 */
package com.android.baihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.MainActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.fragment.BaiHongFragment;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.http.entity.HomeEntity;
import com.android.baihong.http.manager.HomeManager;
import com.android.baihong.view.LoadingImageView;
import com.android.baihong.view.ZoomableLoadingImageView;
import com.elrazo.app.cache.BitmapInfo;
import com.elrazo.app.cache.CacheManager;
import com.elrazo.app.cache.FileMemCache;
import com.elrazo.app.cache.SDFileCache;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivity activity;
	private BaiHongFragment fragment;
	private View home;
	private ViewGroup toolBar;

	@Before
	public void setUp() {
		// The server must be up before any activity is built, because the home data requests sent
		// after setup() need it.
		ShopServer.ensureStarted();
		// MainActivity.index is static. Resetting it keeps a value set by another test, such as
		// the cart button in ListTest, from carrying over.
		MainActivity.index = 0;
	}

	private void start() {
		// setup() runs create, start and resume, so the fragment in ll_content already has its
		// view.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		fragment = (BaiHongFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ll_content);
		home = fragment.getView();
		toolBar = (ViewGroup) home.findViewById(R.id.ll_tool_bar);
		// Four tool bar buttons mean the home reply has arrived and been rendered. Banner, menu
		// and floors are read only after this.
		waitFor(() -> toolBar.getChildCount() == 4);
	}

	@Test
	public void homeDataFillsBannerMenuAndFloorsThatOpenTheirPages() {
		start();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_guidance);
		assertEquals(3, pager.getAdapter().getCount());
		// One indicator dot per banner page, so the pager count and the indicator count must
		// agree.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());
		LoadingImageView page = (LoadingImageView) pager.getChildAt(0);
		// The progress bar turns GONE once the banner image has loaded, after which the drawable
		// must hold a bitmap.
		waitFor(() -> page.pbLoading.getVisibility() == View.GONE);
		assertNotNull(((BitmapDrawable) page.imageView.getDrawable()).getBitmap());
		String names = "";
		for (int i = 0; i < 4; i++) {
			names += ((Button) toolBar.getChildAt(i)).getText() + ",";
		}
		// Joining the labels with commas checks their order as well as their text.
		assertEquals("签到,优惠券,团购,积分商城,", names);
		// The button at index 1 opens the coupon page, and the first banner page opens its goods
		// page.
		toolBar.getChildAt(1).performClick();
		assertOpens(WapActivity.class, "http://www.shop.example/m/coupon.html");
		page.performClick();
		assertOpens(WapActivity.class, "http://www.mall.example/m/goods-1.html");
		ViewGroup floors = (ViewGroup) home.findViewById(R.id.ll_content);
		// Two floors are shown. The first cell of the second floor's right-hand layout is tapped.
		assertEquals(2, floors.getChildCount());
		((ViewGroup) floors.getChildAt(1).findViewById(R.id.right_layout)).getChildAt(0).performClick();
		assertOpens(WapActivity.class, "http://www.mall.example/m/goods-26.html");
	}

	@Test
	public void menuIconIsDownloadedIntoCacheAndServedFromIt() {
		start();
		String url = "https://www.shop.example/images/menu_1.png";
		// The memory cache holds the entry only after the download. The file must then also exist
		// at the icon path derived by SDFileCache.
		waitFor(() -> FileMemCache.getInstance().getCache(url) != null);
		assertTrue(new File(SDFileCache.createFilePath(url, CacheManager.CACHE_TYPE_ICON)).isFile());
		Button btn = new Button(activity);
		ImageLoader.getInstance().loadImg(url, btn, new BitmapInfo(32, 32, 160));
		// Index 1 of getCompoundDrawables is the top drawable, so the loaded icon is placed above
		// the button label.
		assertNotNull(btn.getCompoundDrawables()[1]);
	}

	@Test
	public void zoomableLoadingViewGetsDownloadedImageAndHidesProgress() {
		// No activity is needed here: the view is built on the application context with null
		// attributes.
		ZoomableLoadingImageView view = new ZoomableLoadingImageView(RuntimeEnvironment.getApplication(), null);
		// The nanoTime query string makes the url new on each run, so no earlier cache entry
		// matches it and the image is fetched.
		String url = BaiHongBaseEntity.SERVER_URL + "/images/goods_3.png?" + System.nanoTime();
		ImageLoader.getInstance().loadImg(url, view, new BitmapInfo(64, 64, 160));
		waitFor(() -> view.pbLoading.getVisibility() == View.GONE);
		assertNotNull(view.imageView.getDrawable());
	}

	@Test
	public void pullDownRefreshAsksServerAgainAndEnds() {
		start();
		// The current first button is kept because a refresh rebuilds the tool bar with new views,
		// which is how the refresh is detected.
		View first = toolBar.getChildAt(0);
		TextView state = (TextView) home.findViewById(R.id.state_tv);
		pullDown();
		// Right after the pull the state reads refreshing. After the reply it reads
		// refresh_succeed, and after 2 s of looper time it falls back to pull_to_refresh.
		assertEquals(activity.getString(R.string.refreshing), state.getText().toString());
		waitFor(() -> toolBar.getChildAt(0) != first);
		assertEquals(activity.getString(R.string.refresh_succeed), state.getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(activity.getString(R.string.pull_to_refresh), state.getText().toString());
	}

	@Test
	public void replyThatIsNotJsonToastsAndEndsRefresh() {
		start();
		// The pull puts the header into refreshing first, so the failure below has a refresh to
		// end.
		pullDown();
		HomeManager manager = HomeManager.newInstance();
		manager.setHomeListener(fragment);
		// Feeding a non-JSON string with the home url into onConnectionRecieveData drives the
		// parse-failure path without a server reply. The fragment, as listener, must toast and
		// mark the refresh as failed.
		manager.onConnectionRecieveData((Object) "timeout", new HomeEntity().getUrl());
		assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.refresh_fail),
				((TextView) home.findViewById(R.id.state_tv)).getText().toString());
	}

	@Test
	public void returnToTopShowsPast50AndScrollsUp() {
		start();
		View scroll = home.findViewById(R.id.scroll_view);
		View top = home.findViewById(R.id.btn_return_top);
		// At scrollY 50 the return-to-top button is already visible. The click scrolls back to 0
		// and hides the button once 2 s of queued scrolling has run.
		scroll.scrollTo(0, 50);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, scroll.getScrollY());
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void loggedInBadgeShowsUnreadAndMessageButtonOpensIm() {
		PreferenceHelper helper = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		// log_flag and member_id are written before start(), so the fragment treats the user as
		// logged in and fetches the unread count.
		helper.setBooleanValue("log_flag", true);
		helper.setStringValue("member_id", "1001");
		start();
		TextView count = (TextView) home.findViewById(R.id.tv_msg_count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		// Since refreshMsgCount(9) below shows 9, the 9+ here stands for a count above 9.
		assertEquals("9+", count.getText().toString());
		home.findViewById(R.id.btn_msg).performClick();
		// The message page url carries the stored member id. Opening it hides the badge until the
		// next poll brings it back.
		assertOpens(WapActivity.class, "http://im.shop.example:9004/bhim/dialogList.do?cmd=init&fromId=1001");
		assertEquals(View.GONE, count.getVisibility());
		waitFor(() -> count.getVisibility() == View.VISIBLE);// the next poll, 3 s on
		// Calling refreshMsgCount directly checks the formatting without the server.
		fragment.refreshMsgCount(9);
		assertEquals("9", count.getText().toString());
	}

	@Test
	public void loggedOutMessageButtonOpensLogin() {
		start();
		home.findViewById(R.id.btn_msg).performClick();
		assertOpens(LoginActivity.class, null);
	}

	private void pullDown() {
		View layout = home.findViewById(R.id.refresh_view);
		// Down at y 10, a move to y 400 and an up there form one pull-down gesture of 390 px.
		// Every event uses time 0.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private void assertOpens(Class<?> cls, String url) {
		// getNextStartedActivity consumes the intent, so each assertOpens must follow exactly one
		// click that starts an activity.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// A null url skips the bundle check, for activities that are opened without it.
		if (url != null) {
			assertEquals(url, i.getBundleExtra("bundle").getString("url"));
		}
	}

	private static void waitFor(BooleanSupplier cond) {
		// Up to 100 rounds of a 50 ms sleep plus a looper drain, about 5 s in all, let background
		// threads post their results. The final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
		assertTrue(cond.getAsBoolean());
	}
}
