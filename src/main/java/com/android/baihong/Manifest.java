/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.android.baihong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.android.baihong.permission.JPUSH_MESSAGE";
    }
}
