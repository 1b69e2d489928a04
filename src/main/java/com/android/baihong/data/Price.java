package com.android.baihong.data;

/**
 * A price range; text is its label and also its name in the filter.
 */
public class Price extends SearchItemData {
	private String min;
	private String max;
	private String text;
	private boolean selected;

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getName() {
		return text;
	}

	@Override
	public boolean getIsSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
