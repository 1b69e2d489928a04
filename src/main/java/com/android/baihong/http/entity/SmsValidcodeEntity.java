/*
 * Builds the appSmsValidcodeRegister request to /widget for one mobile number.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class SmsValidcodeEntity extends BaiHongBaseEntity {
	private String mobileNo;

	public SmsValidcodeEntity(String mobileNo) {
		super();
		this.url = SERVER_URL + "/widget";
		setMobileNo(mobileNo);
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	@Override
	public String getStringBody() {
		params.put("mobileNo", mobileNo);
		// The number is sent as {"mobileNo":"…"} inside param, with quotes and backslashes escaped
		// by formatParams.
		String body = "type=member_sms_confirm&action=appSmsValidcodeRegister&ajax=yes&param=" + formatParams();
		Log.d("BaiHongBaseEntity", body);
		return body;
	}

}
