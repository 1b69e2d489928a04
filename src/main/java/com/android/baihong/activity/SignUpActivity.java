/*
 * Registration screen that checks the phone number, password, confirmation, image check code, SMS
 * code and agreement box in that order, then submits through RegisterManager and receives the
 * result through this class's own listener methods. Requesting an SMS code goes through
 * SmsValidcodeManager and starts a 120-second resend countdown on the shared Timer. The time of
 * the last request is saved under "send_time" in PreferenceHelper, so reopening the screen resumes
 * the countdown. Leaving the phone field starts a server-side mobile check. On success the member
 * id is stored and the screen closes.
 */
package com.android.baihong.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.baihong.BaseActivity;
import com.android.baihong.R;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.CheckMobileEntity;
import com.android.baihong.http.entity.RegisterEntity;
import com.android.baihong.http.entity.SmsValidcodeEntity;
import com.android.baihong.http.manager.CheckMobileManager;
import com.android.baihong.http.manager.RegisterManager;
import com.android.baihong.http.manager.SmsValidcodeManager;
import com.android.baihong.util.RegexUtil;
import com.android.baihong.util.ToastUtil;
import com.android.baihong.view.CheckView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SignUpActivity extends BaseActivity implements View.OnFocusChangeListener,
		RegisterManager.RegisterListener {

	private static final String TAG = "SignUpActivity";
	private EditText etPhone;
	private EditText etPwd;
	private EditText etPwdConfirm;
	private EditText etCheckCode;
	private EditText etSMSCode;
	private CheckView checkView;
	private Button btnMsgCode;
	private CheckMobileManager checkManager;

	private SmsValidcodeManager codeManger;
	private RegisterManager registerManager;
	/**
	 * One Timer is shared by every TimeTask countdown; onDestroy cancels it, which stops all
	 * pending ticks.
	 */
	private Timer timer = new Timer();
	/**
	 * Countdown length in seconds, used both for a fresh send and for resuming.
	 */
	private int totalTime = 120;

	/**
	 * Epoch milliseconds of the last code request, loaded from preferences in initData.
	 */
	private long sendTime;
	/**
	 * Calendar.getInstance captures the time the activity object was built, so getTimeInMillis in
	 * initView gives that moment, not a later one.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private CheckBox userAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		// initData must run first because initView reads the sendTime it loads; the manager
		// listeners only touch etPhone when a result arrives later.
		initData();
		initView();

	}

	@Override
	protected void initData() {
		sendTime = PreferenceHelper.getInstance(mContext).getLongValue(
				"send_time");

		checkManager = CheckMobileManager.newInstance();
		// A failed mobile check shows the server message and selects the phone text for retyping;
		// success and error are ignored.
		checkManager.setCheckMobileListener(new CheckMobileManager.CheckMobileListener() {

			@Override
			public void onSuccess(String msg) {

			}

			@Override
			public void onFailure(String msg) {
				ToastUtil.showToast(mContext, msg);
				etPhone.selectAll();
			}

			@Override
			public void onError(String msg) {
			}
		});

		codeManger = SmsValidcodeManager.newInstance();
		codeManger.setSmsValidcodeListener(new SmsValidcodeManager.SmsValidcodeListener() {
			@Override
			public void onSuccess(String msg) {
				ToastUtil.showToast(mContext, msg);
			}

			@Override
			public void onFailure(String msg) {
				ToastUtil.showToast(mContext, msg);
			}

			@Override
			public void onError(String msg) {
				ToastUtil.showToast(mContext, msg);
			}
		});

		registerManager = RegisterManager.newInstance();
		// Registration results come back to onSuccess, onFailure and onError at the end of this
		// class.
		registerManager.setRegisterListener(this);
	}

	@Override
	protected void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		// The focus listener fires the mobile check when the phone field loses focus.
		etPhone.setOnFocusChangeListener(this);

		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdConfirm = (EditText) findViewById(R.id.et_pwd_confirm);
		etCheckCode = (EditText) findViewById(R.id.et_check_code);
		etSMSCode = (EditText) findViewById(R.id.et_sms_code);
		userAgreement = (CheckBox) findViewById(R.id.check_box);

		checkView = (CheckView) findViewById(R.id.checkView);
		btnMsgCode = (Button) findViewById(R.id.btn_send_code);

		// Resume the resend countdown if a code was sent recently
		long current = mCalendar.getTimeInMillis();
		Log.d(TAG, "gap:" + (current - sendTime) + ",sendTime:" + sendTime);
		Log.i(TAG, "current:" + System.currentTimeMillis());
		// Example: a code sent 30 s ago gives a gap of 30 < 120, so left = 120 - 30 = 90, the
		// button is disabled showing "90s", and a countdown starts from 90.
		if (Math.abs(current - sendTime) / 1000 < totalTime) {
			long left = totalTime - (current - sendTime) / 1000;
			btnMsgCode.setEnabled(false);
			btnMsgCode.setText(left + "s" + "重发");
			new TimeTask().execute((int) left);
		}
	}

	/**
	 * Dispatches clicks by view id. This handler is not registered anywhere in this class's code.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send_code:
			sendCode();
			break;

		case R.id.btn_signup:
			signUp();
			break;
		case R.id.tv_user_agreement:
			// Opens the user agreement in WapActivity, passing the address as "url" inside a
			// Bundle stored under the "bundle" extra.
			Intent intent = new Intent(mContext, WapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.shop.example/m/help-35-82.html");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		String number = etPhone.getText().toString();
		if (RegexUtil.isMobileNO(number)) {
			// The timestamp is saved before the request is submitted, so it is recorded even if
			// the request later fails. A reopened screen still resumes the countdown from it.
			PreferenceHelper.getInstance(mContext).setLongValue(
					"send_time", Calendar.getInstance().getTimeInMillis());
			codeManger.submit(new SmsValidcodeEntity(number));
			new TimeTask().execute(totalTime);
		} else {
			ToastUtil.showToast(mContext, "手机号格式不对，请重新填写");
		}
	}

	/**
	 * Runs its checks in order and shows only the first failing message. Registration is submitted
	 * only after all checks and the agreement box pass.
	 */
	private void signUp() {
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString();
		String pwdConfirm = etPwdConfirm.getText().toString();
		String checkCode = etCheckCode.getText().toString().trim();
		String smsCode = etSMSCode.getText().toString().trim();

		if (phone.equals("") || !RegexUtil.isMobileNO(phone)) {
			ToastUtil.showToast(mContext, "手机号格式不正确");
		} else if (pwd.equals("")) {
			ToastUtil.showToast(mContext, "密码不能为空");
		} else if (!pwd.equals(pwdConfirm)) {
			ToastUtil.showToast(mContext, "确认密码和密码不同");
		}
		else if (!checkCode.equalsIgnoreCase(checkView.getCheckCode())) {
			Log.d(TAG, "checkCode:" + checkCode + ",correct:"
					+ checkView.getCheckCode());
			ToastUtil.showToast(mContext, "验证码错误");
		} else if (smsCode.length() != 6) {
			if (smsCode.equals("")) {
				ToastUtil.showToast(mContext, "短信验证码不能为空");
			} else {
				ToastUtil.showToast(mContext, "短信验证码错误");
			}
		} else {
			if (!userAgreement.isChecked()) {
				ToastUtil.showToast(mContext, "请勾选网络用户协议");
			} else {
				registerManager.submit(new RegisterEntity(phone, pwd, smsCode),
						mContext);
				// Phone and password are copied into LoginActivity's static fields at submit time,
				// before the result is known.
				LoginActivity.name = phone;
				LoginActivity.pwd = pwd;
			}
		}
	}

	/**
	 * Counts down on the shared Timer. doInBackground only hands the start value to the time
	 * field; onPostExecute schedules a one-second tick. Example starting at 3: the button shows
	 * 3s, 2s and 1s, then at 0 it is re-enabled and the task cancels itself.
	 */
	class TimeTask extends AsyncTask<Integer, Integer, Integer> {

		TimerTask task;
		int time = 0;

		@Override
		protected Integer doInBackground(Integer... params) {
			time = params[0];
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			btnMsgCode.setEnabled(false);
			task = new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "Timer running...");
					// Timer ticks run on the Timer's own thread, so button updates are posted to
					// the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (time <= 0) {
								btnMsgCode.setEnabled(true);
								btnMsgCode.setText("点击获取");
								// Cancels only this TimerTask; the Timer stays usable for later
								// countdowns.
								task.cancel();
							} else {
								btnMsgCode.setText(time + "s重发");
							}
							time--;
						}
					});
				}
			};
			// The zero delay makes the first label appear at once, then every 1000 ms.
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_phone:
			// Acts only when focus leaves the field. An invalid number is rejected locally without
			// a network check.
			if (!hasFocus) {
				String number = etPhone.getText().toString();

				if (RegexUtil.isMobileNO(number)) {
					checkManager.checkMobile(new CheckMobileEntity(number));
				} else {
					ToastUtil.showToast(mContext, "手机号格式不对，请重新填写");
					etPhone.selectAll();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(String msg, String memberId) {
		ToastUtil.showToast(mContext, msg);
		PreferenceHelper.getInstance(mContext).setStringValue(
				"member_id", memberId);
		LoginActivity.autoLogin = true;
		finish();
	}

	@Override
	public void onFailure(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	@Override
	public void onError(String msg) {
		ToastUtil.showToast(mContext, msg);
	}
}
