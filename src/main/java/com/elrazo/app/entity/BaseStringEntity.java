package com.elrazo.app.entity;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sent as one form-encoded string through Http.doPost, so it has no name-value pairs.
 */
public abstract class BaseStringEntity extends BaseEntity {

	public abstract String getStringBody();

	@Override
	public List<NameValuePair> createReqParams() {
		return null;
	}
}
