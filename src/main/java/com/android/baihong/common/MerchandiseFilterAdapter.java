/*
 * Expandable list of search filter groups. Each group has a single child row holding a grid of
 * GridFilterAdapter chips over that group's children. Selections survive between adapter instances
 * in the static Constant.selectedProp map. setDefaultValue copies the map into item flags whenever
 * data is set, and getSelectedValue rebuilds the map from the flags and returns the three query
 * values. Chip clicks toggle through GridFilterAdapter.select and are then passed to the
 * ItemClickListener.
 */
package com.android.baihong.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baihong.Constant;
import com.android.baihong.R;
import com.android.baihong.data.Brand;
import com.android.baihong.data.Price;
import com.android.baihong.data.Prop;
import com.android.baihong.data.SearchBrandData;
import com.android.baihong.data.SearchData;
import com.android.baihong.data.SearchItemData;
import com.android.baihong.data.SearchPriceData;
import com.android.baihong.data.SearchSelector;
import com.android.baihong.view.FixedGridView;

import java.util.HashMap;
import java.util.List;

public class MerchandiseFilterAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<SearchData> mDatas;
	private ItemClickListener mListener;

	public MerchandiseFilterAdapter(Context context, List<SearchData> datas) {
		mContext = context;
		mDatas = datas;
		setDefaultValue();
	}

	public void setDatas(List<SearchData> datas) {
		mDatas = datas;
		setDefaultValue();
		notifyDataSetChanged();
	}

	// Restores the previously selected filter values
	private void setDefaultValue() {
		// With no saved map or no data there is nothing to restore.
		if(Constant.selectedProp == null || mDatas == null){
			return;
		}
		
		for(SearchData search : mDatas){
			for(SearchItemData data : search.getChildren()){
				// Price entries are matched by display text, brands by id string, and selectors by
				// name key to value. Example: a saved {"brand":"12"} marks the brand whose id is
				// 12.
				if(data instanceof Price){
					String value = Constant.selectedProp.get("price");
					if(value != null && value.equals(((Price) data).getText())){
						data.setSelected(true);
					}
				}else if(data instanceof Brand){
					String value = Constant.selectedProp.get("brand");

					if(value != null && value.equals(String.valueOf(((Brand) data).getBrand_id()))){
						data.setSelected(true);
					}
				}else if(data instanceof SearchSelector){
					String key = data.getName();
					String value = ((SearchSelector) data).getValue();
					// containsKey is checked first so get never returns null into equals.
					if(Constant.selectedProp.containsKey(key) && Constant.selectedProp.get(key).equals(value) ){
						data.setSelected(true);
					}
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the grid, whenever data is present, whatever the
		// group's item count.
		return mDatas == null || mDatas.size() == 0 ? 0 : 1;
	}

	// Returns {brand id, price range "min_max", comma-joined prop values}
	public String[] getSelectedValue() {
		// A fresh map replaces the saved one, so entries no longer selected are dropped.
		Constant.selectedProp = new HashMap<String, String>();
		String[] values = { "", "", "" };
		if (mDatas == null) {
			return values;
		}
		for (SearchData data : mDatas) {
			// Only the first selected brand is used; break stops the scan.
			if (data instanceof SearchBrandData) {
				List<Brand> brands = ((SearchBrandData) data).getBrands();
				for (Brand brand : brands) {
					if (brand.getIsSelected()) {
						values[0] = String.valueOf(brand.getBrand_id());
						Constant.selectedProp.put("brand", String.valueOf(brand.getBrand_id()));
						break;
					}
				}
			} else if (data instanceof SearchPriceData) {
				List<Price> prices = ((SearchPriceData) data).getPrices();
				for (Price price : prices) {
					if (price.getIsSelected()) {
						// Example: min 100 and max 200 give "100_200". The map stores the display
						// text because setDefaultValue matches price by text.
						values[1] = price.getMin() + "_" + price.getMax();
						Constant.selectedProp.put("price", price.getText());
						break;
					}
				}
			} else if (data instanceof Prop) {
				// Takes the first selected value of each Prop group, keyed by its name. Values
				// across groups are joined with commas, so "a" and then "b" give "a,b".
				List<SearchSelector> props = ((Prop) data).getValueList();
				for (SearchSelector prop : props) {
					if (prop.getIsSelected()) {
						Constant.selectedProp.put(prop.getName(), prop.getValue());
						if(values[2].equals("")){
							values[2] = prop.getValue();
						}else{
							values[2] = values[2] + ","+prop.getValue();
						}
						break;
					}
				}
			}
		}

		return values;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Groups and children are not exposed as objects and ids are all 0; rows are built
		// directly from positions in mDatas.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.layout_expandable_group, null);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);

		if (mDatas != null) {
			tvText.setText(mDatas.get(groupPosition).getName());
		}

		ImageView image = (ImageView) view.findViewById(R.id.iv_arrow);
		View nullView = view.findViewById(R.id.null_view);
		// The null_view spacer is shown only while the group is expanded and data is present.
		if (isExpanded) {
			image.setImageResource(R.drawable.arrow_up);
			if (mDatas == null || mDatas.size() == 0) {
				nullView.setVisibility(View.GONE);
			} else {
				nullView.setVisibility(View.VISIBLE);
			}
		} else {
			image.setImageResource(R.drawable.arrow_down);
			nullView.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.layout_expandable_item_filter, null);
		FixedGridView gridView = (FixedGridView) view.findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		SearchData data = mDatas.get(groupPosition);
		// The grid adapter wraps the group's own children list, so flags set by select land on the
		// same objects getSelectedValue reads.
		GridFilterAdapter adapter = new GridFilterAdapter(mContext, data.getChildren());
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; clicks are handled by the grid inside them.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked cell carries its GridFilterAdapter as tag, so the right group's adapter is
		// found without tracking which grid fired. select runs first, so the listener sees the
		// updated flag.
		GridFilterAdapter adapter = (GridFilterAdapter) view.getTag();
		adapter.select(position);
		if (mListener != null && adapter != null && adapter.getItem(position) != null) {
			mListener.onItemClicked((SearchItemData) adapter.getItem(position));
		}
	}

	public void setItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Receives the item whose chip was just clicked, after its selection flag has changed.
	 */
	public interface ItemClickListener {
		public void onItemClicked(SearchItemData item);
	}

}
