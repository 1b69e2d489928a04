package com.android.baihong;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * mContext is set in onAttach, so it is ready in onCreateView. Subclasses inflate mView there
 * and call initData and initView themselves.
 */
public abstract class BaseFragment extends Fragment {

	protected View mView;
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	protected abstract void initData();

	protected abstract void initView();

}
