package com.android.baihong.http.entity;

import android.util.Log;

public class VersionEntity extends BaiHongBaseEntity {

	public VersionEntity() {
		this.url = SERVER_URL + "/widget";
	}
	
	@Override
	public String getStringBody() {
		String body = "type=mobile_version&ajax=yes&action=appVersion";
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
	
}
