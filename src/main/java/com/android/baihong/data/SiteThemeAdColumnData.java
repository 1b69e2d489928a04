/*
 * Holds one advertising column of a site theme: its ids, name, size, state, ad type, widget id and
 * count limits, plus the ads placed in it. Every member is a plain getter or setter with no
 * checks, so any field is null until set. Width, height and the two ad counts are kept as text
 * rather than numbers, so any arithmetic on them needs parsing first. The home fragment reaches a
 * column through a module's column map and reads its ad list.
 */
package com.android.baihong.data;

import java.util.List;

public class SiteThemeAdColumnData {
	private static final long serialVersionUID = 1L;
	private Integer acid;		//编号
	private Integer theme_id;		//主题编号
	private Integer layout_id;		//版块
	private String cname;		//名称
	private String width;		//宽度
	private String height;		//高度
	private Integer state;		//状态
	private Integer ad_type;		//广告类型
	private String widget_id;	//控件编号
	/**
	 * Nothing in this class compares this limit with has_num or permit_num, so keeping them
	 * consistent falls to whoever fills the object.
	 */
	private Integer limit_num;	//限制条数
	private String theme_name;		//主题名
	/**
	 * Stored as a string, like permit_num below, even though it holds a count.
	 */
	private String has_num;		//已拥有的广告数量
	private String permit_num;		//允许拥有的广告数量
	//扩展
	/*** 对应的广告信息 */
	private List<SiteThemeAdvData> advList;
	public Integer getAcid() {
		return acid;
	}

	public void setAcid(Integer acid) {
		this.acid = acid;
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

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getAd_type() {
		return ad_type;
	}

	public void setAd_type(Integer ad_type) {
		this.ad_type = ad_type;
	}

	public String getWidget_id() {
		return widget_id;
	}

	public void setWidget_id(String widget_id) {
		this.widget_id = widget_id;
	}

	public Integer getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(Integer limit_num) {
		this.limit_num = limit_num;
	}

	/**
	 * Returns the stored list itself and not a copy, so changes made by a caller show up here; it
	 * stays null until setAdvList is called.
	 */
	public List<SiteThemeAdvData> getAdvList() {
		return advList;
	}

	/**
	 * Keeps the caller's list reference as it is, with no copy and no null check.
	 */
	public void setAdvList(List<SiteThemeAdvData> advList) {
		this.advList = advList;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getHas_num() {
		return has_num;
	}

	public void setHas_num(String has_num) {
		this.has_num = has_num;
	}

	public String getPermit_num() {
		return permit_num;
	}

	public void setPermit_num(String permit_num) {
		this.permit_num = permit_num;
	}

}
