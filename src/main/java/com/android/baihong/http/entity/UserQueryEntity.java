/*
 * Builds the appQuery request to /widget for one member. MineFragment.refresh sends it with the
 * stored member_id.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class UserQueryEntity extends BaiHongBaseEntity {
	private String memberId;

	public UserQueryEntity(String memberId) {
		this.url = SERVER_URL + "/widget";
		setMemberId(memberId);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@Override
	public String getStringBody() {
		params.put("memberId", memberId);
		// The member id appears as {"memberId":"…"}, so memberId 7 gives param={"memberId":"7"}.
		String body = "type=mobile_register&ajax=yes&action=appQuery&param=" + formatParams();
		Log.d("BaiHongBaseEntity", body);
		return body;
	}

}
