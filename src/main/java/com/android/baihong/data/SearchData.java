/*
 * Abstract filter group: a named node whose children are selectable entries, as Prop supplies.
 */
package com.android.baihong.data;

import java.util.List;

public abstract class SearchData{
	
	public abstract List<SearchItemData> getChildren();
	
	public abstract String getName();

}
