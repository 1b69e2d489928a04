package com.android.baihong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baihong.BaseFragment;
import com.android.baihong.R;
import com.android.baihong.activity.WapActivity;

/**
 * Shows the "url" argument in a WebView.
 */
public class WapFragment extends BaseFragment {
	private WebView webView;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(mContext, R.layout.fragment_wap, null);
		initData();
		initView();
		return mView;
	}

	@Override
	protected void initData() {
		url = getArguments().getString("url");
	}

	@Override
	protected void initView() {
		webView = (WebView) mView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()); // 链接在本WebView中打开
		WapActivity.syncCookie(mContext);
		webView.loadUrl(url);
	}

	/**
	 * Does nothing until onCreateView has made the WebView, since MainActivity calls it right
	 * after an asynchronous fragment switch and on every cart click.
	 */
	public void reload() {
		if (webView != null) {
			WapActivity.syncCookie(mContext);
			webView.reload();
		}
	}
}
