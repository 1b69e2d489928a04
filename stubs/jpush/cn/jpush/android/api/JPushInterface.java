// Stand-in for the JPush push SDK (served by no registry): only the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	private static final String PREFS = "jpush_stand_in";
	private static String registrationId;

	public static void setDebugMode(boolean debug) {
		// no log to switch here
	}

	/** Gives this install a registration id once and keeps it in its own preferences. */
	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		registrationId = prefs.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.edit().putString("registration_id", registrationId).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return registrationId == null ? "" : registrationId;
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		// this stand-in posts no notifications
	}

	public static void onResume(Context context) {
		// nothing to track here
	}

	public static void onPause(Context context) {
		// nothing to track here
	}
}
