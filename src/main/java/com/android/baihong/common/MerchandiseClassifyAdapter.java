package com.android.baihong.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.baihong.R;
import com.android.baihong.data.ClassifyData;
import com.android.baihong.view.FixedGridView;

import java.util.List;

public class MerchandiseClassifyAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<ClassifyData> mDatas;
	private ItemClickListener mListener;

	public MerchandiseClassifyAdapter(Context context, List<ClassifyData> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getGroupCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	// Each group holds one child: the grid of all its sub-categories
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDatas.get(groupPosition).getChildren();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.layout_expandable_group2, null);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText(mDatas.get(groupPosition).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.layout_expandable_item_classify, null);
		FixedGridView gridView = (FixedGridView) view.findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		GridClassifyAdapter adapter = new GridClassifyAdapter(mContext, mDatas.get(groupPosition).getChildren());
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClassifyData data = (ClassifyData) parent.getAdapter().getItem(position);
		// The placeholder that pads an odd row (cat_id "-1") opens nothing
		if (mListener != null && !"-1".equals(data.getCat_id())) {
			mListener.onItemClicked(data);
		}
	}

	public void setItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	public interface ItemClickListener {
		public void onItemClicked(ClassifyData classifyData);
	}

}
