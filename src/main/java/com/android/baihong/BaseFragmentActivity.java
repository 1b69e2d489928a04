/*
 * Base activity that shows one fragment at a time in a container view and tracks the visible one
 * in currentFragment. setFragment replaces the container's contents, while switchFragment hides
 * the current fragment and then adds or shows the target, so fragments switched away from stay
 * attached. Subclasses supply initData and initView.
 */
package com.android.baihong;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public abstract class BaseFragmentActivity extends FragmentActivity {

	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		fragmentManager = getSupportFragmentManager();
		// requestWindowFeature has to come before content is set, so subclasses should call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
	}

	protected void setFragment(Fragment fragment,int contentId) {
		currentFragment = fragment;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(contentId, fragment);
		ft.commit();
	}

	/**
	 * Passing the already-current fragment commits nothing; the first call falls back to
	 * setFragment's replace.
	 */
	public void switchFragment(Fragment to,int contentId) {
		if (currentFragment == null) {
			setFragment(to,contentId);
		} else {
			if (currentFragment != to) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				if (!to.isAdded()) {
					transaction.hide(currentFragment).add(contentId, to).commit();
				} else {
					transaction.hide(currentFragment).show(to).commit();
				}
			}
		}
		currentFragment = to;
	}

	protected abstract void initData();

	protected abstract void initView();

}
