package com.android.baihong.util;

import android.app.Activity;
import android.widget.Toast;

public class DoubleClickExitUtil {
	private static final long EXIT_INTERVAL = 2000;
	/**
	 * The activity of the last unanswered press, so a press on another activity starts over.
	 */
	private static Activity lastActivity;
	private static long lastPressTime;

	/**
	 * The first back press shows a toast; a second one on the same activity within 2 s finishes
	 * it.
	 */
	public static void doubleClickExit(Activity activity) {
		long now = System.currentTimeMillis();
		if (activity == lastActivity && now - lastPressTime < EXIT_INTERVAL) {
			lastActivity = null;
			activity.finish();
		} else {
			lastActivity = activity;
			lastPressTime = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}
}
