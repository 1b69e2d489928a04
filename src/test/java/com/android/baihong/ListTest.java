/*
 * Robolectric tests of category browsing, keyword search, sorting, filtering and paging of the
 * goods list, run against the local shop server. The tests build ClassifyActivity, MainActivity or
 * MerchandiseListActivity and feed the intent one of them starts into the next activity, as the
 * system would. They poll with waitFor until background loads reach the views. The statics
 * Constant.selectedProp and MainActivity.index are shared between tests, so they are reset before
 * and after each one. Helpers find grid cells by their text, read goods ids from the adapter and
 * synthesize touches for the search icon and for pull refresh.
 */
package com.android.baihong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.baihong.activity.ClassifyActivity;
import com.android.baihong.activity.MainActivity;
import com.android.baihong.activity.MerchandiseListActivity;
import com.android.baihong.common.MerchdiseFilterWindow;
import com.android.baihong.data.GoodsSearchBean;
import com.android.baihong.data.SearchItemData;
import com.android.baihong.pullrefresh.PullableGridView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		// Calling tearDown first also clears any state left by tests that ran earlier.
		tearDown();
	}

	@After
	public void tearDown() {
		Constant.selectedProp = null;
		MainActivity.index = 0;
	}

	@Test
	public void categoryChildOpensListByCat() throws Exception {
		ClassifyActivity activity = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		RadioGroup rg = (RadioGroup) activity.findViewById(R.id.rg_primary);
		// Three primary categories are shown. The first is checked by default, and group 1 of the
		// expandable list starts expanded.
		waitFor(() -> rg.getChildCount() == 3);
		assertTrue(((RadioButton) rg.getChildAt(0)).isChecked());
		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.listview);
		assertTrue(lv.isGroupExpanded(1));
		// 男装 has 3 children: the grid pads a 4th, empty cell that opens nothing
		GridView grid = grid(lv, "男装");
		assertEquals(4, grid.getAdapter().getCount());
		// Tapping the padding cell, found by its empty text, must start nothing.
		tap(grid, "");
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(grid, "T恤");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The T恤 cell passes category id 111 as the cat extra.
		assertEquals("111", intent.getStringExtra("cat"));
		// The captured intent is used to build the list activity, just as a real start would do.
		MerchandiseListActivity list = Robolectric.buildActivity(MerchandiseListActivity.class, intent).setup().get();
		GridView goods = (GridView) list.findViewById(R.id.grid_merchs);
		// The first page holds 10 goods.
		waitFor(() -> goods.getCount() == 10);
		// the list's own search box searches the keyword across all categories
		EditText et = (EditText) list.findViewById(R.id.et_search);
		et.setText("衬衫");
		tapSearchIcon(et);
		waitFor(() -> goods.getCount() == 2);

		((RadioButton) rg.getChildAt(1)).setChecked(true);
		// Checking the second primary category reloads the expandable list, so group 0 becomes
		// 手机通讯.
		assertEquals("手机通讯", groupName(lv, 0));
	}

	@Test
	public void classifySearchBoxAndMenuCart() {
		ClassifyActivity activity = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		EditText et = (EditText) activity.findViewById(R.id.et_search);
		et.setText("T恤");
		tapSearchIcon(et);
		// From the classify page, the search box only starts the list activity with the keyWord
		// extra.
		assertEquals("T恤", shadowOf(activity).getNextStartedActivity().getStringExtra("keyWord"));

		View menu = activity.findViewById(R.id.menu_window);
		activity.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		activity.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		// btn_menu toggles the menu between VISIBLE and GONE. It is opened once more so that the
		// cart button inside it can be tapped.
		activity.findViewById(R.id.btn_menu).performClick();
		activity.findViewById(R.id.btn_cart).performClick();
		// The cart button sets the static tab index to 3, starts MainActivity and finishes the
		// classify page.
		assertEquals(3, MainActivity.index);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeSearchListsGoodsAndOpensPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText et = (EditText) main.findViewById(R.id.et_search);
		et.setText("T恤");
		tapSearchIcon(et);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("T恤", intent.getStringExtra("keyWord"));
		MerchandiseListActivity list = Robolectric.buildActivity(MerchandiseListActivity.class, intent).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.grid_merchs);
		waitFor(() -> grid.getCount() == 10);
		// getView with a null convertView builds a fresh cell, used both to read its text and as
		// the view for performItemClick.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("百宏纯棉圆领T恤", ((TextView) cell.findViewById(R.id.tv_merch_name)).getText().toString());
		// Tapping the cell opens the goods page, while tapping the shop name inside it opens the
		// shop page.
		grid.performItemClick(cell, 0, 0);
		assertEquals("http://www.mall.example/m/goods-1.html", openedUrl(list));
		cell.findViewById(R.id.tv_shop_name).performClick();
		// WebView trims the url, so its trailing space does no harm
		assertEquals("http://www.shop.example/m/mt/8/index.html", openedUrl(list).trim());
	}

	@Test
	public void sortAscThenDescOnRepeatTap() throws Exception {
		MerchandiseListActivity list = openList("T恤").get();
		GridView grid = (GridView) list.findViewById(R.id.grid_merchs);
		waitFor(() -> grid.getCount() == 10);
		// The first price tap sorts ascending, putting id 9 first. A repeat tap on the same button
		// flips the order to descending, putting id 12 first.
		list.findViewById(R.id.rb_price).performClick();
		waitFor(() -> id(grid, 0) == 9);
		list.findViewById(R.id.rb_price).performClick();
		waitFor(() -> id(grid, 0) == 12);
		// another sort starts ascending again: oldest first, id 9
		list.findViewById(R.id.rb_new).performClick();
		waitFor(() -> id(grid, 0) == 9);
		// Re-sorting reloads only the first page, so the count stays at 10.
		assertEquals(10, grid.getCount());
	}

	@Test
	public void filterDoneSearchesAndChoiceLastsWhileOpen() throws Exception {
		ActivityController<MerchandiseListActivity> controller = openList("T恤");
		MerchandiseListActivity list = controller.get();
		GridView grid = (GridView) list.findViewById(R.id.grid_merchs);
		waitFor(() -> grid.getCount() == 10);
		list.findViewById(R.id.btn_filtrate).performClick();
		// The filter popup is found as the latest PopupWindow shown on the application.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView lv = (ExpandableListView) window.getContentView().findViewById(R.id.listview);
		tap(grid(lv, "品牌"), "雅风");
		tap(grid(lv, "价格"), "100-300元");
		tap(grid(lv, "颜色"), "白色");
		// Done closes the popup and runs a filtered search.
		window.getContentView().findViewById(R.id.btn_done).performClick();
		assertFalse(window.isShowing());
		// brand 2, 100-300 and white: only id 12 (id 4 is white but 79.00)
		waitFor(() -> grid.getCount() == 1);
		assertEquals(12, id(grid, 0));
		// The chosen brand is stored by its id, 2, in the static selectedProp, and the choices
		// stay marked while the list activity lives. Destroying the activity clears selectedProp.
		assertEquals("2", Constant.selectedProp.get("brand"));
		assertTrue(selected(grid(lv, "品牌"), "雅风"));
		assertTrue(selected(grid(lv, "颜色"), "白色"));
		controller.pause().stop().destroy();
		assertNull(Constant.selectedProp);
	}

	@Test
	public void filterDoneBeforeAnyResultSearchesWithoutFilter() {
		MerchdiseFilterWindow window = new MerchdiseFilterWindow(Robolectric.buildActivity(Activity.class).setup().get());
		// A one-slot array lets the lambda hand its arguments out, because locals captured by a
		// lambda must be effectively final.
		String[][] done = new String[1][];
		window.setFilterWindowListener((brand, price, prop) -> done[0] = new String[] { brand, price, prop });
		window.getContentView().findViewById(R.id.btn_done).performClick();
		// With no search result yet, done reports three empty strings rather than nulls.
		assertArrayEquals(new String[] { "", "", "" }, done[0]);
	}

	@Test
	public void pullUpAppendsUntilAllLoadedPullDownRefreshes() throws Exception {
		MerchandiseListActivity list = openList("T恤").get();
		PullableGridView grid = (PullableGridView) list.findViewById(R.id.grid_merchs);
		View refresh = list.findViewById(R.id.refresh_view);
		waitFor(() -> grid.getCount() == 10);
		// With the last of the 10 loaded items in view, pull-up is allowed.
		scrollTo(grid, 9);
		assertTrue(grid.canPullUp());
		pull(refresh, -300);
		// The pull-up appends page 2, giving 12 items in id order 1 to 12. At item 11 pull-up is
		// refused, because every good is loaded.
		waitFor(() -> grid.getCount() == 12);
		assertEquals(1, id(grid, 0));
		assertEquals(12, id(grid, 11));
		scrollTo(grid, 11);
		assertFalse(grid.canPullUp());
		scrollTo(grid, 0);
		// Pulling down from the top reloads only the first page, back to 10 items.
		pull(refresh, 300);
		waitFor(() -> grid.getCount() == 10);
	}

	private static ActivityController<MerchandiseListActivity> openList(String keyWord) {
		// Sets both extras the list activity reads, with cat left empty.
		Intent intent = new Intent().putExtra("keyWord", keyWord).putExtra("cat", "");
		return Robolectric.buildActivity(MerchandiseListActivity.class, intent).setup();
	}

	private static void tapSearchIcon(EditText et) {
		// Only an up event is sent, at x = width - 1 and y 1, where the field's search icon sits.
		// The field starts the search from that up event alone.
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, et.getWidth() - 1, 1, 0));
	}

	private static void pull(View v, float dy) {
		// a finished load shows its result for 1 s before a new pull
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Every event shares one timestamp. Ten moves split the drag evenly: dy = -300 gives y
		// 270, 240 and so on down to 0, so the layout sees a steady pull rather than a jump.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	private static void scrollTo(GridView grid, int position) {
		// setSelection moves the position, and 100 ms of looper time lets the grid lay out before
		// canPullUp is read.
		grid.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static int id(GridView grid, int position) {
		// Ids come from the adapter item rather than from a view, so no layout is needed.
		return ((GoodsSearchBean) grid.getAdapter().getItem(position)).getGoods_id();
	}

	private static String openedUrl(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle").getString("url");
	}

	private static String groupName(ExpandableListView lv, int group) {
		View v = lv.getExpandableListAdapter().getGroupView(group, false, null, lv);
		return ((TextView) v.findViewById(R.id.tv_text)).getText().toString();
	}

	private static GridView grid(ExpandableListView lv, String group) {
		for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
			if (group.equals(groupName(lv, i))) {
				// Each group's single child holds the grid. getChildView builds it fresh, so it
				// reflects the adapter's current data.
				return (GridView) lv.getExpandableListAdapter().getChildView(i, 0, true, null, lv).findViewById(R.id.grid_view);
			}
		}
		// Failing with the group name makes a missing group clear in the report.
		throw new AssertionError(group);
	}

	private static int find(GridView grid, String text) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text.equals(((TextView) cell.findViewById(R.id.tv_text)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	private static void tap(GridView grid, String text) {
		int i = find(grid, text);
		// The position is passed as the item id as well.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	private static boolean selected(GridView grid, String text) {
		// The flag is read from the data item, so the check does not depend on how the cell draws
		// it.
		return ((SearchItemData) grid.getAdapter().getItem(find(grid, text))).getIsSelected();
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 100 rounds of 50 ms plus a looper drain, about 5 s. The assert below fails if
		// the condition never held.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(cond.getAsBoolean());
	}
}
