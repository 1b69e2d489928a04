package com.android.baihong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baihong.BaseActivity;
import com.android.baihong.R;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.util.EncryptionUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the url of the "url" key in the Bundle extra "bundle".
 */
public class WapActivity extends BaseActivity {
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wap);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		url = bundle.getString("url");
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()); // 链接在本WebView中打开
		syncCookie(mContext);
		webView.loadUrl(url);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the login cookie to the WebView's CookieManager. The "cookie" preference is
	 * EncryptionUtil.encode of a JSON array of Set-Cookie values; each is set for SERVER_URL.
	 * Nothing is set while the preference is empty.
	 */
	public static void syncCookie(Context context) {
		String cookie = PreferenceHelper.getInstance(context).getStringValue("cookie");
		if (cookie.equals("")) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		try {
			JSONArray cookies = new JSONArray(EncryptionUtil.decode(cookie));
			for (int i = 0; i < cookies.length(); i++) {
				cookieManager.setCookie(BaiHongBaseEntity.SERVER_URL, cookies.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
