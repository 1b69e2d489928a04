package com.android.baihong.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Prop extends SearchData implements Serializable{
	private static final long serialVersionUID = -9148125991343264288L;
	/**name*/
    private String name;
    private List<SearchSelector> valueList;
    private List<SearchItemData> children;
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the valueList
	 */
	public List<SearchSelector> getValueList() {
		return valueList;
	}
	/**
	 * @param valueList the valueList to set
	 */
	public void setValueList(List<SearchSelector> valueList) {
		this.valueList = valueList;
	}
	/**
	 * @return the children
	 */
	public List<SearchItemData> getChildren() {
		children = new ArrayList<SearchItemData>(valueList.size());
		children.addAll(valueList);
		return children;
	}

}
