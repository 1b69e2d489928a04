/*
 * Builds a request to /im/imServlet instead of /widget. The body is plain form text with memberId
 * appended directly, without params or formatParams, so memberId 7 gives from=app&memberId=7.
 */
package com.android.baihong.http.entity;

import android.util.Log;

public class MsgCountEntity extends BaiHongBaseEntity {
	private String memberId;

	public MsgCountEntity(String memberId) {
		this.url = SERVER_URL + "/im/imServlet";
		this.memberId = memberId;
	}

	@Override
	public String getStringBody() {
		String body = "from=app&memberId=" + memberId;
		Log.d("BaiHongBaseEntity", body);
		return body;
	}
}
