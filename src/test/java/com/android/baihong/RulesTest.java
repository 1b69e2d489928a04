/*
 * Exercises app rules under Robolectric against the local shop server, which setUp makes sure is
 * running. Each test drives one piece directly: the filter window fed by a real search, the icon
 * cache and bitmap decoding, Http status handling, and the failure and error callbacks of the
 * managers. Results arrive through callbacks, so the tests write them to fields and poll with
 * waitFor, which sleeps and idles the main looper between checks. Constant.selectedProp is static
 * and shared by every test, so it is cleared both before and after each one.
 */
package com.android.baihong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.android.baihong.common.MerchandiseFilterAdapter;
import com.android.baihong.common.MerchdiseFilterWindow;
import com.android.baihong.data.Brand;
import com.android.baihong.data.ClassifyData;
import com.android.baihong.data.GoodsSearchBean;
import com.android.baihong.data.Price;
import com.android.baihong.data.Prop;
import com.android.baihong.data.SearchBrandData;
import com.android.baihong.data.SearchData;
import com.android.baihong.data.SearchPriceData;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.http.entity.ClassifyEntity;
import com.android.baihong.http.entity.LoginEntity;
import com.android.baihong.http.entity.SearchEntity;
import com.android.baihong.http.manager.ClassifyManager;
import com.android.baihong.http.manager.LoginManager;
import com.android.baihong.http.manager.SearchManager;
import com.elrazo.app.cache.BitmapInfo;
import com.elrazo.app.cache.BitmapUtil;
import com.elrazo.app.net.Http;
import com.elrazo.app.net.HttpResponseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopServer;

/** The rules the screens rest on that no screen test reaches: filter values, image cache, net error paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Port 1 on the loopback address, where nothing is expected to listen, so requests sent here
	 * fail when they try to connect.
	 */
	private static final String DOWN = "http://127.0.0.1:1/widget";
	private Activity activity;
	/**
	 * These fields are written inside callbacks and read after waitFor: filterDatas by the search
	 * listener, done by the filter window's listener, and failure and errors by the manager
	 * listeners in the last test.
	 */
	private List<SearchData> filterDatas;
	private String[] done;
	private String failure;
	private List<String> errors = new ArrayList<String>();

	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		// A choice remembered by an earlier test would otherwise be selected again in this test's
		// filter window.
		Constant.selectedProp = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Constant.selectedProp = null;
	}

	@Test
	public void filterGivesBrandPriceJoinedPropsAndRemembersThem() throws Exception {
		MerchdiseFilterWindow window = new MerchdiseFilterWindow(activity);
		// The listener keeps brand, price and prop in that order, so the whole array can be
		// compared in one assertion.
		window.setFilterWindowListener((brand, price, prop) -> done = new String[] { brand, price, prop });
		window.setDatas(search());
		// The adapter is taken from the window's own ExpandableListView, so each pick goes through
		// the child views the screen builds.
		MerchandiseFilterAdapter adapter = (MerchandiseFilterAdapter) ((ExpandableListView) window.getContentView()
				.findViewById(R.id.listview)).getExpandableListAdapter();
		// groups as the list builds them: 颜色, 尺码, brands, prices
		pick(adapter, 0, 1);
		pick(adapter, 1, 2);
		pick(adapter, 2, 1);
		pick(adapter, 3, 1);
		View btnDone = window.getContentView().findViewById(R.id.btn_done);
		btnDone.performClick();
		// These are the values the four picks must give: brand id 2, the price range as min_max,
		// and the two prop values joined by a comma in group order.
		String[] expected = { "2", "100_300", "颜色:白色,尺码:XL" };
		assertArrayEquals(expected, done);
		// The remembered map keys brand and price by fixed names, with the price kept as its
		// display text, and keys each prop by its value name, with name:value as the value.
		Map<String, String> prop = new HashMap<String, String>();
		prop.put("brand", "2");
		prop.put("price", "100-300元");
		prop.put("白色", "颜色:白色");
		prop.put("XL", "尺码:XL");
		assertEquals(prop, Constant.selectedProp);

		// the next result comes with nothing selected: the remembered choice is selected again
		window.setDatas(search());
		// done is cleared so that the next assertion proves the second click called the listener
		// again, rather than reading the first result.
		done = null;
		btnDone.performClick();
		assertArrayEquals(expected, done);
	}

	@Test
	public void bitmapIsDecodedFromIconCacheThenServedFromMemory() throws Exception {
		BaiHongCacheManager cache = new BaiHongCacheManager();
		// The nanoTime suffix gives a URL that no earlier run has cached, so the first getBitmap
		// has to decode the file saved just before.
		String url = "http://www.shop.example/images/rules_" + System.nanoTime() + ".png";
		String path = cache.saveCacheFile(url, Files.readAllBytes(new File("stubs/images/face.png").toPath()));
		BitmapInfo info = new BitmapInfo(60, 60, 160);
		Bitmap first = cache.getBitmap(url, info);
		assertEquals(60, first.getWidth());
		// Once the file is deleted only memory can answer, so getting the very same Bitmap object
		// back shows that the second call never read the disk.
		assertTrue(new File(path).delete());
		assertSame(first, cache.getBitmap(url, info));
	}

	@Test
	public void largeImageFitsTheTargetFromFileAndFromPlainStream() throws Exception {
		// 1000x500 into 125x125: subsampled by 2 to 500x250, then scaled by density to 125 wide
		File file = new File(activity.getCacheDir(), "large.png");
		OutputStream out = new FileOutputStream(file);
		// The image is blank; only its 1000x500 size matters to the decode traced above.
		Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(125, BitmapUtil.decodeBitmap(file, new BitmapInfo(125, 125, 160)).getWidth());
		InputStream in = new FileInputStream(file);
		// The InputStream overload, given the same file, must reach the same 125 width as the File
		// overload.
		assertEquals(125, BitmapUtil.decodeBitmap(in, 125, 125, 160).getWidth());
		in.close();
	}

	@Test
	public void statusOtherThan200IsThrownAndFreesThePooledConnection() throws Exception {
		// The server has no handler for this path, so it replies 404, and the message assertion
		// below expects that status.
		final String none = BaiHongBaseEntity.SERVER_URL + "/none";
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			Http.sendRequest(none, params, Http.POST);
			fail();
		} catch (HttpResponseException e) {
			assertEquals("HTTP status 404", e.getMessage());
		}
		// multipart requests share one pool of two connections per route
		FutureTask<Integer> posts = new FutureTask<Integer>(() -> {
			int thrown = 0;
			// Three requests go against a pool of two connections. If a 404 left its connection
			// leased, the third request would wait for a free one, and the future would time out
			// instead of counting 3.
			for (int i = 0; i < 3; i++) {
				try {
					Http.sendRequest(none, params, new HashMap<String, Bitmap>(), Http.POST);
				} catch (HttpResponseException e) {
					thrown++;
				}
			}
			return thrown;
		});
		Thread thread = new Thread(posts);
		// A daemon thread, so a request stuck waiting on the pool cannot keep the JVM alive after
		// the test fails.
		thread.setDaemon(true);
		thread.start();
		// The 10 second limit turns a hang into a TimeoutException, which fails the test, instead
		// of blocking it forever.
		assertEquals(3, (int) posts.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void failedConnectionReachesManagersFailureAndErrorPaths() throws Exception {
		// a string entity gets "timeout" back, a non-JSON reply, and takes the String path
		ClassifyManager classify = ClassifyManager.newInstance();
		classify.setClassifyListener(new ClassifyManager.ClassifyListener() {
			public void onSuccess(List<ClassifyData> datas) {
				failure = "success";
			}

			public void onFailure(String msg) {
				failure = msg;
			}

			public void onError(String msg) {
				failure = "error " + msg;
			}
		});
		// The anonymous subclass's initializer replaces only the url field of an otherwise normal
		// entity.
		classify.submit(new ClassifyEntity() {
			{
				url = DOWN;
			}
		}, activity);
		// the login entity goes through HttpClient: a refused connection and a non-JSON 404 reply
		LoginManager login = LoginManager.newInstance();
		login.setLoginListener(new LoginManager.LoginListener() {
			public void onSuccess(String msg, String memberId, String merchantId, String cookie) {
			}

			public void onFailure(String msg) {
			}

			public void onError(String msg) {
				errors.add(msg);
			}
		});
		// Two logins: one to the closed port, and one to a site path the server answers with a
		// non-JSON 404. Each is expected to end in onError.
		for (final String to : new String[] { DOWN, "https://www.shop.example/nothing" }) {
			login.login(new LoginEntity("13800138000", "123456", "", true) {
				{
					url = to;
				}
			}, activity);
		}
		// Both managers answer asynchronously, so the test waits for the classify result and for
		// both login errors before it asserts anything.
		waitFor(() -> failure != null && errors.size() == 2);
		// The failed classify request must reach onFailure with the data-error message, not
		// onError. The first login error must be the network message; the second is only counted.
		assertEquals("获取数据出错", failure);
		assertEquals("网络出问题啦", errors.get(0));
		assertEquals(2, errors.size());
	}

	/**
	 * Runs a real search for T恤 and builds the filter window's input from the reply: the props
	 * first, then one brand group, then one price group. pick relies on this group order.
	 */
	private List<SearchData> search() throws Exception {
		// Cleared so that waitFor sees this call's result and not the one from the previous call.
		filterDatas = null;
		SearchManager manager = SearchManager.newInstance();
		manager.setSearchListener(new SearchManager.SearchListener() {
			public void onSuccess(List<GoodsSearchBean> goods, List<Prop> props, List<Brand> brands,
					List<Price> prices, int totalCount) {
				List<SearchData> datas = new ArrayList<SearchData>(props);
				SearchBrandData brand = new SearchBrandData();
				brand.setBrands(brands);
				datas.add(brand);
				SearchPriceData price = new SearchPriceData();
				price.setPrices(prices);
				datas.add(price);
				filterDatas = datas;
			}

			public void onFailure(String msg) {
			}

			public void onError(String msg) {
			}
		});
		SearchEntity entity = new SearchEntity();
		entity.setKeyword("T恤");
		manager.submit(entity);
		waitFor(() -> filterDatas != null);
		return filterDatas;
	}

	/** Taps item pos of the grid of group as the filter window's list shows it. */
	private static void pick(MerchandiseFilterAdapter adapter, int group, int pos) {
		// getChildView builds the group's child view fresh, with no convertView, and the choices
		// live in the grid inside it. performItemClick, given a view from the grid's own adapter,
		// runs the same item listener a tap would.
		GridView grid = (GridView) adapter.getChildView(group, 0, true, null, null).findViewById(R.id.grid_view);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	private interface Cond {
		boolean met();
	}

	private static void waitFor(Cond cond) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each round
		// so posted callbacks run. On timeout it returns quietly and leaves the next assertion to
		// fail.
		for (int i = 0; i < 100 && !cond.met(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
