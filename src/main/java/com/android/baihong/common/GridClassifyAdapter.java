/*
 * Grid adapter for classify items: each cell shows the item's name and an image loaded at 60x60
 * for the screen density. The constructor pads an odd-length list with a placeholder whose cat_id
 * is "-1", so the count is always even.
 */
package com.android.baihong.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.data.ClassifyData;
import com.elrazo.app.cache.BitmapInfo;

import java.util.List;

public class GridClassifyAdapter extends BaseAdapter {

	List<ClassifyData> mDatas;
	private Context mContext;
	private int density;

	public GridClassifyAdapter(Context context, List<ClassifyData> datas) {
		mContext = context;
		mDatas = datas;
		// checkDatas adds to the list passed in, so the caller's list grows by the placeholder.
		// Example: 5 items become 6.
		checkDatas();
		// Screen density in dpi is read once and reused for every BitmapInfo.
		density = mContext.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	// Pads an odd-sized list with a placeholder item
	private void checkDatas() {
		if (mDatas != null && mDatas.size() % 2 == 1) {
			ClassifyData data = new ClassifyData();
			data.setCat_id("-1");
			mDatas.add(data);
		}

	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is not used.
		View view = View.inflate(mContext, R.layout.item_grid_classify, null);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText(mDatas.get(position).getName());

		ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
		BitmapInfo bmInfo = new BitmapInfo(60, 60, density);
		ImageLoader.getInstance().loadImg(mDatas.get(position).getImage(), ivImage, bmInfo);
		
		// The cell's data item, including the placeholder, is attached as the view tag.
		view.setTag(mDatas.get(position));
		return view;
	}

}
