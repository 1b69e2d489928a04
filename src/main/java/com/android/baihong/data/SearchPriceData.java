package com.android.baihong.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The price ranges of a search result as one filter group.
 */
public class SearchPriceData extends SearchData {
	private List<Price> prices;

	public List<Price> getPrices() {
		return prices;
	}

	public void setPrices(List<Price> prices) {
		this.prices = prices;
	}

	@Override
	public List<SearchItemData> getChildren() {
		return new ArrayList<SearchItemData>(prices);
	}

	@Override
	public String getName() {
		return "价格";
	}
}
