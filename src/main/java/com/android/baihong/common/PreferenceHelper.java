package com.android.baihong.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's login state and settings, all in one SharedPreferences file. Each call reads the
 * file through the given context, so nothing of an old context is kept.
 */
public class PreferenceHelper {
	private static final String PREF_NAME = "BaihongbuyerInfo";
	private SharedPreferences mPref;

	private PreferenceHelper(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceHelper getInstance(Context context) {
		return new PreferenceHelper(context);
	}

	public boolean getBooleanValue(String key) {
		return mPref.getBoolean(key, false);
	}

	public void setBooleanValue(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing key gives "".
	 */
	public String getStringValue(String key) {
		return mPref.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public long getLongValue(String key) {
		return mPref.getLong(key, 0);
	}

	public void setLongValue(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}
}
