/*
 * Shows a side popup holding an expandable list of search filters backed by a
 * MerchandiseFilterAdapter, and hands the adapter's chosen values to a listener when the done
 * button is pressed. The constructor runs init before initView, because init inflates the layout
 * and creates the adapter that initView then attaches to the list. setDatas passes filter groups
 * straight to the adapter, and item clicks come back through onItemClicked, which does nothing
 * here. The window is full height, focusable and has a transparent background.
 */
package com.android.baihong.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.android.baihong.R;
import com.android.baihong.data.SearchData;
import com.android.baihong.data.SearchItemData;

import java.util.List;

public class MerchdiseFilterWindow extends PopupWindow implements
		MerchandiseFilterAdapter.ItemClickListener, View.OnClickListener {

	private View mView;
	private Context mContext;
	private MerchandiseFilterAdapter adapter;
	private ExpandableListView listView;
	private Button btnDone;

	public MerchdiseFilterWindow(Context context) {
		super(context);
		mContext = context;
		init();
		initView();
	}
	
	public void setDatas(List<SearchData> datas){
		adapter.setDatas(datas);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_merch_window, null);
		setContentView(mView);
		// Integer division runs before the multiply, so a 1080 px screen gives 180 * 5 = 900 px,
		// and a 1000 px screen gives 166 * 5 = 830 px rather than 833.
		setWidth(mContext.getResources().getDisplayMetrics().widthPixels
				/ 6 * 5);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popup_anim_style);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// The adapter starts with no data; filter groups only arrive later through setDatas.
		adapter = new MerchandiseFilterAdapter(mContext, null);
		adapter.setItemClickListener(this);
	}

	private void initView() {
		listView = (ExpandableListView) mView.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);
		// Opens the first filter group, with animation, as soon as the list is set up.
		listView.expandGroup(0,true);
		listView.setDivider(null);
		btnDone = (Button) mView.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onItemClicked(SearchItemData data) {
	}

	/**
	 * Closes the popup first, then reports the selection only if a listener was registered.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if(null!=mListener){
			String[] strs = adapter.getSelectedValue();
			// Expects at least three selected values, passed in the brand, price and property
			// order that the listener parameters name.
			mListener.onDoneClicked(strs[0], strs[1], strs[2]);
		}
	}
	
	/**
	 * Optional; while it is null the done button only closes the popup.
	 */
	private FilterWindowListener mListener;
	
	public void setFilterWindowListener(FilterWindowListener listener){
		mListener = listener;
	}
	
	public interface FilterWindowListener{
		public void onDoneClicked(String brand,String price,String prop);
	}

}
