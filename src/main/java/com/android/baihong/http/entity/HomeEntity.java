/*
 * Builds a fixed, parameterless appIndex request to /widget; its body is the same on every call.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class HomeEntity extends BaiHongBaseEntity {

	public HomeEntity() {
		this.url = SERVER_URL + "/widget";
	}
	
	@Override
	public String getStringBody() {
		String body = "type=mobile_site_theme_adv&ajax=yes&action=appIndex";
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
	
}
