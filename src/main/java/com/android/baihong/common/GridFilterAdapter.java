/*
 * Grid adapter that draws SearchItemData entries as text chips: red with white text when selected,
 * gray otherwise. select() keeps at most one entry selected and redraws the grid. Each cell's tag
 * is the adapter itself, which lets MerchandiseFilterAdapter.onItemClick reach it from a clicked
 * view.
 */
package com.android.baihong.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.baihong.R;
import com.android.baihong.data.SearchItemData;

import java.util.List;

public class GridFilterAdapter extends BaseAdapter {

	List<SearchItemData> mDatas;
	private Context mContext;

	public GridFilterAdapter(Context context, List<SearchItemData> list) {
		mContext = context;
		mDatas = list;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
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
		View view = View.inflate(mContext, R.layout.item_grid_filter, null);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText(mDatas.get(position).getName());
		// The tag is the adapter, not the item; MerchandiseFilterAdapter casts it back to call
		// select.
		view.setTag(this);
		if (mDatas.get(position).getIsSelected()) {
			tvText.setBackgroundResource(R.drawable.shape_rect_red);
			tvText.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			tvText.setBackgroundResource(R.drawable.shape_rect_gray);
			tvText.setTextColor(mContext.getResources().getColor(R.color.font_color_gray));
		}
		return view;
	}

	// Toggles the item at position; at most one item stays selected
	public void select(int position) {
		// Example: with item 2 selected, clicking 2 clears everything, while clicking 1 clears 2
		// and selects 1. In both cases every entry is reset first.
		if (mDatas.get(position).getIsSelected()) {
			for (SearchItemData data : mDatas) {
				data.setSelected(false);
			}
		} else {
			for (SearchItemData data : mDatas) {
				data.setSelected(false);
			}
			mDatas.get(position).setSelected(true);
		}
		notifyDataSetChanged();
	}
}
