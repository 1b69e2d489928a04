/*
 * Builds the appCheckMobile request to /widget, sending the username as {"username":"…"} inside
 * the param field of a mobile_register form body.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class CheckMobileEntity extends BaiHongBaseEntity {
	private String username;

	public CheckMobileEntity(String username) {
		this.url = SERVER_URL + "/widget";
		setUsername(username);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getStringBody() {
		params.put("username", username);
		String body = "type=mobile_register&ajax=yes&action=appCheckMobile&param=" + formatParams();
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
	
}
