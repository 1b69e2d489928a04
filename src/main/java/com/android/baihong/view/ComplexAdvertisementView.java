/*
 * Lays out one module's ads in three columns keyed "banner", "left" and "right", sized from the
 * screen width. initResource inflates the container layout. fillColumn then adds a clickable
 * LoadingImageView for each ad in a column, loads its image at that column's size and keeps the ad
 * url as the view's tag for the shared click listener.
 */
package com.android.baihong.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.data.SiteThemeAdColumnData;
import com.android.baihong.data.SiteThemeAdvData;
import com.android.baihong.data.SiteThemeModuleData;
import com.elrazo.app.cache.BitmapInfo;

import java.util.Map;

/**
 * One floor of the home page: its "banner" ads across the screen, then its "left" and "right"
 * ads side by side. Tapping an ad opens its url in WapActivity.
 */
public class ComplexAdvertisementView extends LinearLayout {

	private View.OnClickListener advClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getContext(), WapActivity.class);
			Bundle b = new Bundle();
			b.putString("url", v.getTag().toString());
			i.putExtra("bundle", b);
			getContext().startActivity(i);
		}
	};

	public ComplexAdvertisementView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void initResource(SiteThemeModuleData data) {
		// The inflated layout must supply banner_layout, left_layout and right_layout, which the
		// three fillColumn calls look up.
		View.inflate(getContext(), R.layout.layout_complex_advert_view, this);
		int width = getResources().getDisplayMetrics().widthPixels;
		Map<String, SiteThemeAdColumnData> columns = data.getAdColumnMap();
		// On a 1080-pixel screen, banner images fit 1080 x 270 and the side ones 540 x 270, so all
		// images are 270 high.
		fillColumn((LinearLayout) findViewById(R.id.banner_layout),
				columns.get("banner"), width, width / 4);
		fillColumn((LinearLayout) findViewById(R.id.left_layout),
				columns.get("left"), width / 2, width / 4);
		fillColumn((LinearLayout) findViewById(R.id.right_layout),
				columns.get("right"), width / 2, width / 4);
	}

	/**
	 * Adds one image per ad of the column, each width x height, one under the other.
	 */
	private void fillColumn(LinearLayout layout, SiteThemeAdColumnData column,
			int width, int height) {
		BitmapInfo bmInfo = new BitmapInfo(width, height, getResources()
				.getDisplayMetrics().densityDpi);
		// Ads keep the order of getAdvList, and an empty list leaves the column empty.
		for (SiteThemeAdvData adv : column.getAdvList()) {
			LoadingImageView image = (LoadingImageView) View.inflate(
					getContext(), R.layout.item_advert_page, null);
			// Full column width and a fixed height, so each image takes exactly the height its
			// bitmap was decoded for.
			image.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height));
			ImageLoader.getInstance().loadImg(adv.getImage(), image, bmInfo);
			image.setTag(adv.getUrl());
			image.setOnClickListener(advClickListener);
			layout.addView(image);
		}
	}
}
