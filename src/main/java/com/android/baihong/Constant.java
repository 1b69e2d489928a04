/*
 * Shared static state: a selected-property map and the login-flag preference key.
 */
package com.android.baihong;

import java.util.Map;

public class Constant {
	public static Map<String,String> selectedProp;
	public static final String KEY_LOG_FLAG = "log_flag";
}
