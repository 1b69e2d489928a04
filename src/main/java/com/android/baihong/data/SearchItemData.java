/*
 * Abstract selectable filter entry that exposes a name and a read/write selected flag.
 */
package com.android.baihong.data;

public abstract class SearchItemData{

	public abstract String getName();
	
	public abstract boolean getIsSelected();
	
	public abstract void setSelected(boolean bool);
	
}
