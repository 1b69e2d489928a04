package com.android.baihong.data;

/**
 * One value of a property group (Prop); name is the property, value what the search sends.
 */
public class SearchSelector extends SearchItemData {
	private String name;
	private String value;
	private boolean selected;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
