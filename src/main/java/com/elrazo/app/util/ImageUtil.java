/*
 * Encodes a bitmap as PNG bytes in memory; PNG is lossless, so quality 100 has no effect.
 */
package com.elrazo.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	public static byte[] bitmapToBytePNG(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
