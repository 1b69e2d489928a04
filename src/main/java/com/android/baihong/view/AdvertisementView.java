/*
 * Builds a swipeable banner of ad images with a row of indicator dots. initResource creates one
 * LoadingImageView page and one dot per AdvertImageData, hands the pages to AdvertPagerAdapter and
 * highlights the dot of the current item. The page change listener set in the constructor keeps
 * that highlight in step afterwards. Each page stores its ad url as its tag, and the shared click
 * listener reads that tag.
 */
package com.android.baihong.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.data.AdvertImageData;
import com.elrazo.app.cache.BitmapInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: one page per ad in a ViewPager, with a dot per page marking the current one.
 * Tapping a page opens the ad's url in WapActivity.
 */
public class AdvertisementView extends FrameLayout {
	private ViewPager vpGuidance;
	private LinearLayout indicator;
	private List<ImageView> dots = new ArrayList<ImageView>();

	/**
	 * One listener serves every page; the url comes from the tapped view's tag, set in
	 * initResource, and is passed in a Bundle under extra "bundle" with key "url".
	 */
	private View.OnClickListener pageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getContext(), WapActivity.class);
			Bundle b = new Bundle();
			b.putString("url", v.getTag().toString());
			i.putExtra("bundle", b);
			getContext().startActivity(i);
		}
	};

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.layout_advert_view, this);
		vpGuidance = (ViewPager) findViewById(R.id.vp_guidance);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		vpGuidance.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * Replaces the pages with one per ad; the banner is width wide and half as high.
	 */
	public void initResource(List<AdvertImageData> datas, int width) {
		// Example: width 720 gives a pager 360 pixels tall, and images are decoded to fit 720 x
		// 360 at the screen density.
		int height = width / 2;
		ViewGroup.LayoutParams lp = vpGuidance.getLayoutParams();
		lp.height = height;
		vpGuidance.setLayoutParams(lp);
		BitmapInfo bmInfo = new BitmapInfo(width, height, getResources()
				.getDisplayMetrics().densityDpi);

		List<View> pages = new ArrayList<View>(datas.size());
		// Old dots are removed and the list cleared before new ones are added, so dot i stays
		// matched with page i.
		indicator.removeAllViews();
		dots.clear();
		for (AdvertImageData data : datas) {
			LoadingImageView page = (LoadingImageView) View.inflate(
					getContext(), R.layout.item_advert_page, null);
			ImageLoader.getInstance().loadImg(data.getImage(), page, bmInfo);
			page.setTag(data.getUrl());
			page.setOnClickListener(pageClickListener);
			pages.add(page);

			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 0, 4, 0);
			indicator.addView(dot);
			dots.add(dot);
		}
		vpGuidance.setAdapter(new AdvertPagerAdapter(pages));
		// Highlights the dot of the page the pager shows now; later changes arrive through
		// onPageSelected.
		selectDot(vpGuidance.getCurrentItem());
	}

	private void selectDot(int position) {
		// Every dot is reset, so only the dot at position shows the current drawable; a position
		// outside the list leaves all dots plain.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(
					i == position ? R.drawable.iv_indicator_current
							: R.drawable.iv_indicator);
		}
	}

	/**
	 * Adapter over views built in advance: each page object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private static class AdvertPagerAdapter extends PagerAdapter {
		private List<View> pages;

		AdvertPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added back whenever the pager needs it; destroyItem only
			// detaches it from the container and keeps it in pages.
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
