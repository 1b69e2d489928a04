/*
 * Runs one request for a BaseEntity off the UI thread and reports the outcome to a NetListener.
 * onPreExecute may show a progress dialog, and doInBackground chooses a string-body, multipart or
 * form request. onPostExecute closes the dialog and delivers either the result or the stored error
 * message. setListener must be called before execute, since both the background step and the
 * result step call the listener.
 */
package com.elrazo.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.entity.BaseStringEntity;

public class AsyncNetTask extends AsyncTask<String,Integer,Object>{
	private NetListener mNetListener;
	private BaseEntity mEntity;
	private ProgressDialog progressDialog;
	private boolean showDialog;
	private Context mContext;
	private String mDialogTitle = "加载中";
	private String mDialogMsg = "请稍等...";
	private String erroMsg;
	
	public AsyncNetTask(BaseEntity entity){
		mEntity = entity;
	}
	
	/**
	 * This constructor turns the dialog on; a null title or message keeps the default text.
	 */
	public AsyncNetTask(BaseEntity entity, Context context,String title,String msg){
		showDialog = true;
		mEntity = entity;
		mContext = context;
		if(title != null)mDialogTitle = title;
		if(msg != null)mDialogMsg = msg;
	}
	
	public void setListener(NetListener listener){
		mNetListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		showDialog();
	}
	
	@Override
	protected Object doInBackground(String... url) {
		Object obj = null;
		try{
			mNetListener.onConnectionOpen(url[0]);
			// BaseStringEntity is tested first, so its string body is sent even if the entity also
			// returns bitmaps.
			if(mEntity instanceof BaseStringEntity){
				obj = Http.sendRequest(mEntity.getUrl(),((BaseStringEntity)mEntity).getStringBody(),Http.POST);
			}else if(mEntity.getBitmaps() != null){
				obj = Http.sendRequest(mEntity.getUrl(),mEntity.createReqParams(),mEntity.getBitmaps(),Http.POST);
			}else{
				obj = Http.sendRequest(mEntity.getUrl(),mEntity.createReqParams(),Http.POST);
			}
		}catch(HttpResponseException e){
			e.printStackTrace();
			erroMsg = "服务器出错";
		}catch(Exception ex){
			ex.printStackTrace();
			erroMsg = "网络出问题啦";
		}finally{
			// Ensures onPostExecute has a message when no exception was thrown but the result is
			// still null.
			if(obj ==null && erroMsg == null){
				erroMsg = "服务器地址可能不存在";
			}
		}
		return obj;
	}
	
	@Override
	protected void onPostExecute(Object obj) {
		dissmissDialog();
		if(obj != null){
			mNetListener.onConnectionRecieveData(obj,mEntity.getUrl());
		}else{
			// Every failure reaches the listener with code -1; only the message varies.
			mNetListener.onConnectionError(-1,erroMsg,mEntity.getUrl());
		}
	}
	

	
	private void showDialog() {
		if(!showDialog) return;
		try {
			progressDialog = ProgressDialog.show(mContext, mDialogTitle, mDialogMsg, true,false);
			// Back can close the dialog, but that does not cancel the task.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dissmissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
