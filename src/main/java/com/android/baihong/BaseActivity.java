package com.android.baihong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Subclasses implement initData and initView and call them themselves after setContentView.
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// requestWindowFeature only works before setContentView, so subclasses must call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
	}

	/**
	 * 打开指定的Activity
	 * 
	 * @param cls 要打开的Activity
	 */
	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	protected abstract void initData();

	protected abstract void initView();

}
