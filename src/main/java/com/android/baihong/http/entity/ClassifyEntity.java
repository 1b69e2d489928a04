/*
 * Builds a fixed, parameterless appGetCat request to /widget; its body is the same on every call.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class ClassifyEntity extends BaiHongBaseEntity {

	public ClassifyEntity() {
		this.url = SERVER_URL + "/widget";
	}
	
	@Override
	public String getStringBody() {
		String body = "type=mobile_goods_cat&ajax=yes&action=appGetCat";
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
	
}
