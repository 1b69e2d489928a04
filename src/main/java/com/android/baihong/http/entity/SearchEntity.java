package com.android.baihong.http.entity;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Unset search fields go to the server as "".
 */
public class SearchEntity extends BaiHongBaseEntity {
	private String keyword = "";
	private String cat = "";
	private String pageNo = "";
	private String sort = "";
	private String brand = "";
	private String price = "";
	private String prop = "";

	public SearchEntity() {
		this.url = SERVER_URL + "/widget";
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}

	/**
	 * The param JSON is URL-encoded, since the keyword is free text and Http.doPost sends only
	 * ASCII.
	 */
	@Override
	public String getStringBody() {
		params.put("keyword", keyword);
		params.put("cat", cat);
		params.put("pageNo", pageNo);
		params.put("sort", sort);
		params.put("brand", brand);
		params.put("price", price);
		params.put("prop", prop);
		String body;
		try {
			body = "type=mobile_goods_search&ajax=yes&action=appSearch&param="
					+ URLEncoder.encode(formatParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Log.d("BaiHongBaseEntity", body);
		return body;
	}

}
