package com.android.baihong.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, the encoding of the stored cookie and of the upload reply.
 */
public class EncryptionUtil {

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
