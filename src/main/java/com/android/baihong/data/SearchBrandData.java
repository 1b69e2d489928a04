package com.android.baihong.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The brands of a search result as one filter group.
 */
public class SearchBrandData extends SearchData {
	private List<Brand> brands;

	public List<Brand> getBrands() {
		return brands;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}

	@Override
	public List<SearchItemData> getChildren() {
		return new ArrayList<SearchItemData>(brands);
	}

	@Override
	public String getName() {
		return "品牌";
	}
}
