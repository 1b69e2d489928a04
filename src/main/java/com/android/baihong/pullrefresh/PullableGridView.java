package com.android.baihong.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Pulls down at its top, and up at its bottom while pull-up is allowed.
 */
public class PullableGridView extends GridView implements Pullable {

	private boolean canPullUp = true;

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!canPullUp) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		int last = getLastVisiblePosition();
		View lastChild = getChildAt(last - getFirstVisiblePosition());
		return last == getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= getMeasuredHeight();
	}
}
