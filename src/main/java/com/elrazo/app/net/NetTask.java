/*
 * Runs a form or multipart request for a BaseEntity on its own thread and reports to the listener
 * given to setListener, which must be set before start. Callbacks arrive on this worker thread,
 * not the UI thread. Each failure is reported with code -1 and one of two fixed messages, chosen
 * by whether the failure was an HttpResponseException.
 */
package com.elrazo.app.net;

import com.elrazo.app.entity.BaseEntity;

import org.json.JSONObject;

public class NetTask extends Thread{
	
	private BaseEntity mEntity;
	NetListener mNetListener;
	
	public NetTask(BaseEntity entity){
		mEntity = entity;
	}
	
	@Override
	public void run() {
		try{
			mNetListener.onConnectionOpen(mEntity.getUrl());
			JSONObject obj = null;
			if(mEntity.getBitmaps() != null){
				obj = Http.sendRequest(mEntity.getUrl(),mEntity.createReqParams(),mEntity.getBitmaps(),Http.POST);
			}else{
				obj = Http.sendRequest(mEntity.getUrl(),mEntity.createReqParams(),Http.POST);
			}
			mNetListener.onConnectionRecieveData(obj,mEntity.getUrl());
		}catch(HttpResponseException e){
			e.printStackTrace();
			mNetListener.onConnectionError(-1,"服务器出错", mEntity.getUrl());
		}catch(Exception ex){
			ex.printStackTrace();
			mNetListener.onConnectionError(-1,"网络出问题啦", mEntity.getUrl());
		}
	}
	
	
	public void setListener(NetListener listener){
		mNetListener = listener;
	}
}
