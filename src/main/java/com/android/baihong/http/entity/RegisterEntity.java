/*
 * Builds the appRegister request to /widget, carrying the user name, the password and a mobile
 * validation code.
 */
package com.android.baihong.http.entity;

import com.android.baihong.util.MD5Util;

public class RegisterEntity extends BaiHongBaseEntity {
	private String userName;
	private String pwd;
	private String mobileValidcode;

	public RegisterEntity(String username, String password, String mobileValidcode) {
		this.url = SERVER_URL + "/widget";
		setUsername(username);
		setPassword(password);
		setMobileValidcode(mobileValidcode);
	}

	public String getUsername() {
		return userName;
	}

	public void setUsername(String username) {
		this.userName = username;
	}

	public String getPassword() {
		return pwd;
	}

	public void setPassword(String password) {
		this.pwd = password;
	}

	public String getMobileValidcode() {
		return mobileValidcode;
	}

	public void setMobileValidcode(String mobileValidcode) {
		this.mobileValidcode = mobileValidcode;
	}

	@Override
	public String getStringBody() {
		params.put("userName", userName);
		// The password is replaced by MD5Util.getMD5 of it before it is stored, so params never
		// holds the value as entered. The keys are sent in the order userName, pwd,
		// mobileValidcode.
		params.put("pwd", MD5Util.getMD5(pwd));
		params.put("mobileValidcode", mobileValidcode);
		String body = "type=mobile_register&ajax=yes&action=appRegister&param=" + formatParams();
		return body;
	}
	
}
