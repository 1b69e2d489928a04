package com.android.baihong.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.android.baihong.Manifest;
import com.android.baihong.activity.MainActivity;

/**
 * Opening a JPush notification brings MainActivity (singleTask) to the front; its onNewIntent
 * then shows the tab at MainActivity.index.
 */
public class GetBroadcast extends BroadcastReceiver {

	/**
	 * 注册通知点击的广播接收者, 只接收持有JPUSH_MESSAGE权限的发送者的广播
	 */
	public static void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		if (Build.VERSION.SDK_INT >= 33) { // targetSdk 34 on Android 14 needs the export flag
			context.registerReceiver(new GetBroadcast(), filter,
					Manifest.permission.JPUSH_MESSAGE, null, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(new GetBroadcast(), filter,
					Manifest.permission.JPUSH_MESSAGE, null);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(i);
	}
}
