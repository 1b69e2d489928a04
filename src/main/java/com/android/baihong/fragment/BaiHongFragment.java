/*
 * Builds the home screen from a HomeManager response: a banner carousel, a row of menu buttons and
 * a stack of module "floors", together with pull-to-refresh, a search box, a message button and a
 * back-to-top button. onCreateView inflates the layout, then initData sends the first request
 * before initView looks up the views. The answer comes back through onSuccess, onFailure or
 * onError, and each of these ends the refresh state. Menu buttons carry their target address in
 * their tag, which onClick's default branch opens in a web activity.
 */
package com.android.baihong.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baihong.BaseFragment;
import com.android.baihong.Constant;
import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.activity.ClassifyActivity;
import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.MerchandiseListActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.data.AdvertImageData;
import com.android.baihong.data.SiteMenuData;
import com.android.baihong.data.SiteThemeAdvData;
import com.android.baihong.data.SiteThemeModuleData;
import com.android.baihong.http.entity.HomeEntity;
import com.android.baihong.http.manager.HomeManager;
import com.android.baihong.pullrefresh.PullToRefreshLayout;
import com.android.baihong.pullrefresh.PullableScrollView;
import com.android.baihong.util.ToastUtil;
import com.android.baihong.view.AdvertisementView;
import com.android.baihong.view.ComplexAdvertisementView;
import com.elrazo.app.cache.BitmapInfo;

import java.util.ArrayList;
import java.util.List;

public class BaiHongFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener, HomeManager.HomeListener,
		PullableScrollView.ScrollListener {

	private Button btnMsg;
	private EditText etSearch;
	private Button btnClassify;
	private TextView tvMsgCount;
	private AdvertisementView mAdverView;
	private LinearLayout toolBar;
	private LinearLayout content;
	private PullableScrollView scrollView;
	private Button btnReturnTop;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Created once in initData and reused for the first load and every pull-to-refresh.
	 */
	private HomeManager homeManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(mContext, R.layout.fragment_baihong, null);
		initData();
		initView();
		return mView;
	}

	@Override
	protected void initData() {
		homeManager = HomeManager.newInstance();
		homeManager.setHomeListener(this);
		// Only this first request passes the context; onRefresh submits without it.
		homeManager.submit(new HomeEntity(), mContext);// auto refresh
	}

	@Override
	protected void initView() {
		mAdverView = (AdvertisementView) mView.findViewById(R.id.adver_view);
		tvMsgCount = (TextView) mView.findViewById(R.id.tv_msg_count);
		toolBar = (LinearLayout) mView.findViewById(R.id.ll_tool_bar);
		content = (LinearLayout) mView.findViewById(R.id.ll_content);
		btnMsg = (Button) mView.findViewById(R.id.btn_msg);
		etSearch = (EditText) mView.findViewById(R.id.et_search);
		btnClassify = (Button) mView.findViewById(R.id.btn_classify);
		btnMsg.setOnClickListener(this);
		btnClassify.setOnClickListener(this);
		btnReturnTop = (Button) mView.findViewById(R.id.btn_return_top);
		btnReturnTop.setOnClickListener(this);

		scrollView = (PullableScrollView) mView.findViewById(R.id.scroll_view);
		scrollView.setScrollListener(this);
		refreshLayout = (PullToRefreshLayout) mView
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);

		// tapping the right-hand drawable of the search box starts the search
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = etSearch.getCompoundDrawables()[2];
				if (drawable != null
						&& event.getAction() == MotionEvent.ACTION_UP) {
					// A tap counts as hitting the icon when x lies past width minus right padding
					// minus icon width. For example, 600 - 20 - 40 = 540, so only taps with x >
					// 540 start the search.
					if (event.getX() > etSearch.getWidth()
							- etSearch.getPaddingRight()
							- drawable.getIntrinsicWidth()) {
						Intent i = new Intent(mContext,
								MerchandiseListActivity.class);
						Bundle b = new Bundle();
						b.putString("keyWord", etSearch.getText().toString()
								.trim());
						b.putString("cat", "");
						i.putExtras(b);
						// The box is emptied and loses focus before the result screen opens, so it
						// is clear when the user comes back.
						etSearch.setText("");
						etSearch.clearFocus();
						startActivity(i);
					}
				}
				// Returning false lets the EditText still handle the touch, so normal focusing and
				// cursor placement keep working.
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_classify:
			startActivity(new Intent(mContext, ClassifyActivity.class));
			break;
		case R.id.btn_msg:
			PreferenceHelper helper = PreferenceHelper
					.getInstance(mContext);
			// The login flag in preferences decides between the message list, opened with the
			// member id as fromId, and the login screen.
			if (helper.getBooleanValue(Constant.KEY_LOG_FLAG)) {
				Intent intent = new Intent(mContext, WapActivity.class);
				Bundle b = new Bundle();
				b.putString("url", "http://im.shop.example:9004/bhim/dialogList.do?cmd=init&fromId="+helper.getStringValue("member_id"));
				intent.putExtra("bundle", b);
				startActivity(intent);
				// Hides the unread badge once the message list has been opened.
				refreshMsgCount(0);
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.btn_return_top:
			scrollView.smoothScrollTo(0, 0);
			break;
		default:
			// Reached by the menu buttons built in onSuccess, whose tag holds the full page
			// address.
			String url = v.getTag().toString();
			Intent i = new Intent(mContext, WapActivity.class);
			Bundle b = new Bundle();
			b.putString("url", url);
			i.putExtra("bundle", b);
			mContext.startActivity(i);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		homeManager.submit(new HomeEntity());// refreshing
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onSuccess(int msgCount, List<SiteMenuData> menuDatas,
			List<SiteThemeModuleData> bannerDatas,
			List<SiteThemeModuleData> floorDatas) {
		// 0 marks a successful refresh; onFailure and onError pass 1.
		refreshLayout.refreshFinish(0);
		// Requires bannerDatas to be non-empty, and its first module's map to hold a "banner"
		// column with an ad list.
		List<SiteThemeAdvData> advs = bannerDatas.get(0).getAdColumnMap()
				.get("banner").getAdvList();
		List<AdvertImageData> adverImages = new ArrayList<AdvertImageData>(
				advs.size());
		for (SiteThemeAdvData adv : advs) {
			adverImages.add(new AdvertImageData(adv));
		}
		mAdverView.initResource(adverImages, mContext.getResources()
				.getDisplayMetrics().widthPixels);

		// Each menu button takes a quarter of the screen width, so four fit across. A 1080 px
		// screen gives 270 px buttons.
		int width = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		toolBar.removeAllViews();
		for (int i = 0; i < menuDatas.size(); i++) {
			SiteMenuData data = menuDatas.get(i);
			Button btn = (Button) View.inflate(mContext,
					R.layout.button_baihong_menu, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			btn.setLayoutParams(lp);
			btn.setOnClickListener(this);
			// A placeholder icon sits above the text until ImageLoader fills in the real image.
			btn.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.pic_default),
					null,
					null);
			// The icon is two fifths of the button width, so 270 * 2 / 5f = 108.0, truncated to
			// 108 px square.
			int iconWidth = (int) (width * 2 / 5f);
			BitmapInfo bmInfo = new BitmapInfo(iconWidth, iconWidth, mContext
					.getResources().getDisplayMetrics().densityDpi);
			ImageLoader.getInstance().loadImg(data.getImage(), btn, bmInfo);
			// The site base address plus the item's relative path, read back later by onClick.
			btn.setTag("http://www.shop.example" + data.getUrl());
			btn.setText(data.getName());
			toolBar.addView(btn);
		}

		// Both the toolbar and the content are cleared before refilling, so a refresh replaces the
		// old views rather than adding duplicates.
		content.removeAllViews();
		for (SiteThemeModuleData adv : floorDatas) {
			ComplexAdvertisementView mcadv = new ComplexAdvertisementView(
					mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mcadv.setLayoutParams(lp);
			mcadv.initResource(adv);
			content.addView(mcadv);
		}
	}

	@Override
	public void onFailure(String msg) {
		ToastUtil.showToast(mContext, msg);
		refreshLayout.refreshFinish(1);
	}

	@Override
	public void onError(String msg) {
		ToastUtil.showToast(mContext, msg);
		refreshLayout.refreshFinish(1);
	}

	@Override
	public void onScrollChanged(PullableScrollView inWhichView, int newX,
			int newY, int oldX, int oldY) {
		// The back-to-top button appears once the view has scrolled down 50 px or more, and hides
		// again above that.
		if (newY >= 50) {
			btnReturnTop.setVisibility(View.VISIBLE);
		} else {
			btnReturnTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts 1 to 9 are shown as digits, 10 or more as "9+", and zero or negative counts hide the
	 * badge.
	 */
	public void refreshMsgCount(int msgCount) {
		if (msgCount > 0) {
			tvMsgCount.setVisibility(View.VISIBLE);
			if (msgCount < 10) {
				tvMsgCount.setText(msgCount + "");
			} else {
				tvMsgCount.setText("9+");
			}
		} else {
			tvMsgCount.setVisibility(View.GONE);
		}
	}
}
