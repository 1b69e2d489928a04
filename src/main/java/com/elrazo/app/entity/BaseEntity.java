/*
 * Describes one request. Subclasses supply the URL and form parameters, and can override
 * getBitmaps to have images sent as a multipart upload.
 */
package com.elrazo.app.entity;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseEntity {
	protected String url;

	public abstract List<NameValuePair> createReqParams();

	public String getUrl() {
		return url;
	}

	public HashMap<String, Bitmap> getBitmaps() {
		return null;
	}
}
