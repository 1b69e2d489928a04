package com.android.baihong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.android.baihong.BaseActivity;
import com.android.baihong.Constant;
import com.android.baihong.R;
import com.android.baihong.common.PreferenceHelper;

/**
 * 系统设置: back and logout. Logout asks first, then clears the stored login state and closes.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initData();
		initView();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.logoutlayout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.system_logout_title)
				.setMessage(R.string.system_logout_info)
				.setPositiveButton(R.string.system_logout_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PreferenceHelper pref = PreferenceHelper.getInstance(mContext);
								pref.setBooleanValue(Constant.KEY_LOG_FLAG, false);
								pref.setStringValue("cookie", "");
								pref.setStringValue("member_id", "");
								pref.setStringValue("merchant_id", "");
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.system_logout_cancel, null)
				.show();
	}
}
