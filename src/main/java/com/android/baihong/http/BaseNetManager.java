/*
 * Base class for the request managers. sendRequest wraps an entity in an AsyncNetCMD that reports
 * back to this object; the four-argument form also passes a context, title and message to excute.
 * Received data is parsed as JSON and handed to the JSONObject overload, which subclasses
 * override. Text that fails to parse goes to the String overload, which by default reports error
 * -1. The connection hooks are empty.
 */
package com.android.baihong.http;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.net.AsyncNetCMD;
import com.elrazo.app.net.NetListener;

import org.json.JSONObject;

public class BaseNetManager implements NetListener {

	protected void sendRequest(BaseEntity entity) {
		AsyncNetCMD cmd = new AsyncNetCMD(entity, this);
		cmd.excute();
	}
	
	protected void sendRequest(BaseEntity entity, Context context, String title, String message) {
		AsyncNetCMD cmd = new AsyncNetCMD(entity, this);
		cmd.excute(context, title, message);
	}

	@Override
	public void onConnectionOpen(String url) {

	}

	@Override
	public void onConnectionClose(String url) {

	}

	@Override
	public void onConnectionRecieveData(Object object, String url) {

		JSONObject json = null;
		try {
			// Parsing works on toString(), so any received object is tried as JSON text.
			json = new JSONObject(object.toString());
			onConnectionRecieveData(json, url);

		} catch (JSONException e) {
			e.printStackTrace();
			onConnectionRecieveData((String) object, url);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			onConnectionRecieveData((String) object, url);
		} catch (Exception e) {
			// Any other failure, such as a null object making toString() throw, is reported as
			// error code -1 with a fixed message.
			e.printStackTrace();
			onConnectionError(-1, "获取数据出错", url);
		}
	}

	public void onConnectionRecieveData(JSONObject json, String url) {
	};

	/**
	 * By default a reply that is not JSON counts as error -1; a subclass can override this to
	 * accept plain text.
	 */
	public void onConnectionRecieveData(String json, String url) {
		onConnectionError(-1, "获取数据出错", url);
	};

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {

	}

	@Override
	public void onConnectionFinish(String url) {

	}

}
