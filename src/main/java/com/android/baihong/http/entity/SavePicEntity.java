/*
 * Builds the appSavePic request to /widget, pairing a member id with a path.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class SavePicEntity extends BaiHongBaseEntity {
	private String memberId;
	private String path;

	public SavePicEntity(String memberId, String path) {
		super();
		this.url = SERVER_URL + "/widget";
		setMemberId(memberId);
		setPath(path);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getStringBody() {
		params.put("memberId", memberId);
		params.put("path", path);
		// Gives, for example, param={"memberId":"7","path":"p"}, with memberId first because of
		// the insertion order above.
		String body = "type=mobile_member_info&action=appSavePic&ajax=yes&param=" + formatParams();
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
	
}
