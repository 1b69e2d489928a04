/*
 * Phone-and-password login screen. login validates both fields, then sends a LoginEntity carrying
 * the JPush registration ID through LoginManager. On success it stores the member id, merchant id,
 * cookie, username and logged-in flag in PreferenceHelper and closes; on failure it clears the
 * flag and the cookie. The static autoLogin, name and pwd let other code prefill and submit the
 * form once on the next resume.
 */
package com.android.baihong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.baihong.BaseActivity;
import com.android.baihong.Constant;
import com.android.baihong.R;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.LoginEntity;
import com.android.baihong.http.manager.LoginManager;
import com.android.baihong.util.ToastUtil;

public class LoginActivity extends BaseActivity implements LoginManager.LoginListener {
	/**
	 * Read in onResume and reset to false after one attempt, so each setting triggers a single
	 * automatic login.
	 */
	public static boolean autoLogin = false;
	public static String name;
	public static String pwd;
	/**
	 * Created at field initialisation, before onCreate; initData registers this activity as its
	 * listener.
	 */
	private LoginManager loginManager = LoginManager.newInstance();
	private EditText etPhone;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate's initView, so the fields exist here. The form is filled
		// from the statics and submitted through the same validation as a button tap.
		if (autoLogin) {
			etPhone.setText(name);
			etPwd.setText(pwd);
			this.login();
			autoLogin= false;
		}
	}

	@Override
	protected void initData() {
		loginManager.setLoginListener(this);
	}

	@Override
	protected void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPwd = (EditText) findViewById(R.id.et_pwd);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			this.login();
			break;
		case R.id.tv_signup:
			this.startActivity(SignUpActivity.class);
			break;
		case R.id.tv_forget_pwd:
		    Intent intent = new Intent(mContext, WapActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("url", "http://www.shop.example/m/findpassword.html");
		    intent.putExtra("bundle", bundle);
		    startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inputs are trimmed, so a whitespace-only phone or password counts as empty and shows a toast
	 * instead of sending a request. The local pwd shadows the static field, which stays unchanged.
	 */
	public void login(){
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		if(phone.equals("")){
			ToastUtil.showToast(mContext, "手机号不能为空");
		}else if(pwd.equals("")){
			ToastUtil.showToast(mContext, "密码不能为空");
		}else{
			LoginEntity entity = new LoginEntity(phone, pwd, JPushInterface.getRegistrationID(getApplication()),true);
			loginManager.login(entity, mContext);
		}
		
	}

	/**
	 * The saved username is the phone field text, trimmed as it was when sent.
	 */
	@Override
	public void onSuccess(String msg, String member_id, String merchant_id,String cookie) {
		PreferenceHelper pref = PreferenceHelper.getInstance(mContext);
		pref.setStringValue("member_id", member_id);
		pref.setStringValue("merchant_id", merchant_id);
		pref.setBooleanValue(Constant.KEY_LOG_FLAG, true);	
		pref.setStringValue("cookie", cookie);
		pref.setStringValue("userName", etPhone.getText().toString().trim());
		finish();
	}
	
	@Override
	public void onFailure(String msg) {
		// Clearing the flag and cookie means a failed attempt also drops any earlier stored
		// session. The server message is replaced by a fixed wrong-credentials toast.
		PreferenceHelper pref = PreferenceHelper.getInstance(mContext);
		pref.setBooleanValue(Constant.KEY_LOG_FLAG, false);
		pref.setStringValue("cookie", "");
		ToastUtil.showToast(mContext, "用户名或密码错误");
	}

	@Override
	public void onError(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

}
