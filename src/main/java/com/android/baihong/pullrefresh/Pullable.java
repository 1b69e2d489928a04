package com.android.baihong.pullrefresh;

/**
 * The content view of a PullToRefreshLayout tells it when a pull may start.
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
