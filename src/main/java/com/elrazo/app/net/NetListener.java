/*
 * Callbacks through which a network task reports a request's progress, by URL. AsyncNetTask and
 * NetTask call only onConnectionOpen, onConnectionRecieveData and onConnectionError.
 */
package com.elrazo.app.net;

public  interface NetListener {
	public void onConnectionOpen(String url);
	public void onConnectionRecieveData(Object obj,String requestUrl);
	public void onConnectionClose(String url);
	public void onConnectionError(int erroCode,String erroMsg, String url);
	public void onConnectionFinish(String url);
}
