/*
 * Describes one page module of a theme: its ids, name, sort value, theme and layout names, and its
 * ad columns. The columns are held two ways, as a key-to-column map and as a list, each with its
 * own setter. Nothing here copies either one or keeps the two in step. The home fragment reads the
 * first banner module's map under the key "banner".
 */
package com.android.baihong.data;

import java.util.List;
import java.util.Map;

public class SiteThemeModuleData {
	private static final long serialVersionUID = 1L;
	private Integer module_id;		//编号
	private String module_name;		//模块名称
	private Integer theme_id;		//主题编号
	private Integer layout_id;		//版式编号
	private Integer merchant_id;		//商家编号
	/**
	 * Only stored; nothing in this class orders modules by this value.
	 */
	private Integer sort;		//排序值
	//扩展
	private String theme_name; //主题
	private String layout_name; //版式
	/**
	 * Looked up by column key, such as "banner" in the home fragment. A missing key yields null
	 * from get, which that caller does not guard against.
	 */
	private Map<String, SiteThemeAdColumnData> adColumnMap;//模板
	/**
	 * Set independently of adColumnMap, so filling one leaves the other null.
	 */
	private List<SiteThemeAdColumnData> adColumnList;

	public Integer getModule_id() {
		return module_id;
	}

	public void setModule_id(Integer module_id) {
		this.module_id = module_id;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}

	public Integer getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(Integer theme_id) {
		this.theme_id = theme_id;
	}

	public Integer getLayout_id() {
		return layout_id;
	}

	public void setLayout_id(Integer layout_id) {
		this.layout_id = layout_id;
	}

	public Integer getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(Integer merchant_id) {
		this.merchant_id = merchant_id;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Map<String, SiteThemeAdColumnData> getAdColumnMap() {
		return adColumnMap;
	}

	public void setAdColumnMap(
			Map<String, SiteThemeAdColumnData> adColumnMap) {
		this.adColumnMap = adColumnMap;
	}

	public List<SiteThemeAdColumnData> getAdColumnList() {
		return adColumnList;
	}

	public void setAdColumnList(List<SiteThemeAdColumnData> adColumnList) {
		this.adColumnList = adColumnList;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getLayout_name() {
		return layout_name;
	}

	public void setLayout_name(String layout_name) {
		this.layout_name = layout_name;
	}

}
