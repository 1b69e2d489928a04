package com.elrazo.app.net;

import android.content.Context;

import com.elrazo.app.entity.BaseEntity;

public class AsyncNetCMD {
	private BaseEntity mEntity;
	private NetListener mListener;

	public AsyncNetCMD(BaseEntity entity, NetListener listener) {
		mEntity = entity;
		mListener = listener;
	}

	public void excute() {
		start(new AsyncNetTask(mEntity));
	}

	/**
	 * Shows a progress dialog while the request runs; null title or message keep the defaults.
	 */
	public void excute(Context context, String title, String message) {
		start(new AsyncNetTask(mEntity, context, title, message));
	}

	private void start(AsyncNetTask task) {
		task.setListener(mListener);
		task.execute(mEntity.getUrl());
	}
}
