/*
 * Builds the appLogin request to /widget. Unlike the sibling entities it extends BaseEntity
 * directly and sends name-value pairs from createReqParams instead of a string body. The param
 * pair holds JSON with username, password, regID, appType and bizType. When encode is true, the
 * password is passed through MD5Util.getMD5 before it is sent.
 */
package com.android.baihong.http.entity;

import com.android.baihong.util.MD5Util;
import com.elrazo.app.entity.BaseEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginEntity extends BaseEntity {
	private String username;
	private String password;
	private String regID;
	private String appType;
	private String bizType;
	/**
	 * Chooses whether formatParams sends MD5Util.getMD5(password) (true) or the password exactly
	 * as given (false).
	 */
	private boolean encode;

	public LoginEntity(String username, String password, String regID, boolean encode) {
		super();
		this.url = BaiHongBaseEntity.SERVER_URL + "/widget";
		setUsername(username);
		setPassword(password);
		setRegID(regID);
		// formatParams writes "1" for appType and bizType itself, so values given to these setters
		// never reach the request.
		setAppType("1");
		setBizType("1");
		this.encode = encode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRegID() {
		return regID;
	}

	public void setRegID(String regID) {
		this.regID = regID;
	}
	
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	@Override
	public List<NameValuePair> createReqParams() {
		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		nvPairs.add(new BasicNameValuePair("type", "member_login"));
		nvPairs.add(new BasicNameValuePair("ajax", "yes"));
		nvPairs.add(new BasicNameValuePair("action", "appLogin"));
		nvPairs.add(new BasicNameValuePair("param", formatParams()));
		return nvPairs;
	}
	
	public String formatParams(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		int index = 0;
		// A fresh map is built on each call, so repeated calls give the same text and nothing
		// carries over between them.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", username);
		if(encode){
			params.put("password", MD5Util.getMD5(password));
		}else{
			params.put("password", password);
		}
		params.put("regID", regID);
		params.put("appType", "1");
		params.put("bizType", "1");
		// Uses the same loop and escaping as BaiHongBaseEntity.formatParams, for example
		// {"username":"u","password":"…","regID":"r","appType":"1","bizType":"1"}.
		for(Map.Entry<String, String> entry : params.entrySet()) {
			if (index != 0) {
				sb.append(",");
			}
			sb.append("\"" + BaiHongBaseEntity.escapeJson(entry.getKey()) + "\":");
			sb.append("\"" + BaiHongBaseEntity.escapeJson(entry.getValue()) + "\"");
			index++;
		}
		sb.append("}");
		return sb.toString();
	}
}
