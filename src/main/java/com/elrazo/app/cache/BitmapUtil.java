/*
 * Decodes image files and streams into bitmaps shrunk to fit a target width and height. Each
 * decode first reads only the image bounds. calculateInSampleSize then picks a power-of-two
 * subsample, and the remaining ratio is applied through the density fields so the decoder scales
 * the subsampled image further down. The same options object is then reused for the real decode.
 * The file overloads build their options with createBitmapOptions and reopen the file for the
 * second pass, while the stream overload buffers and rewinds the one stream; output is always
 * RGB_565.
 */
package com.elrazo.app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * Returns null when file is null or can't be read, because IOExceptions are printed, not
	 * thrown. bmInfo must be non-null whenever file is, since its width, height and density feed
	 * the options.
	 */
	public static Bitmap decodeBitmap(File file, BitmapInfo bmInfo) {
		Bitmap bitmap = null;
		if (file != null) {
			try {
				Options options = createBitmapOptions(file, bmInfo.getWidth(),
						bmInfo.getHeight(), bmInfo.getDensity());
				// A fresh stream is needed because the bounds pass in createBitmapOptions read and
				// closed its own.
				try (FileInputStream in = new FileInputStream(file)) {
					bitmap = BitmapFactory.decodeStream(in, null, options);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				Log.d(TAG, "after scale:width:" + bitmap.getWidth()
						+ ",height:" + bitmap.getHeight());
			}
		}
		return bitmap;
	}

	/**
	 * Opens the file once, only to learn its size without allocating pixels, and returns options
	 * ready for a fitting decode; the caller has to open the file again for that decode.
	 */
	public static Options createBitmapOptions(File file, int tWidth,
			int tHeight, int targetDensity) throws IOException {
		final Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		Log.d(TAG, "before scale:width:" + options.outWidth + ",height:"
				+ options.outHeight);
		options.inSampleSize = calculateInSampleSize(options, tWidth, tHeight);

		// Ratios of the subsampled size; the larger wins so the result fits both bounds: 1200x800
		// into 300x400 (sample size 1) gives 4.0 and 2.0, so finalScale is 4.0.
		double xSScale = (double) options.outWidth / options.inSampleSize / tWidth;
		double ySScale = (double) options.outHeight / options.inSampleSize / tHeight;
		double finalScale = 1;
		if (xSScale > ySScale) {
			finalScale = xSScale;
		} else {
			finalScale = ySScale;
		}

		// inScaled makes the decoder apply the density ratio set below; RGB_565 uses two bytes per
		// pixel and has no alpha.
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The decoder scales the subsampled image by inTargetDensity / inDensity; with
		// targetDensity 160 and scale 4.0, inDensity is 640, a factor of 1/4.
		options.inDensity = (int) (targetDensity * finalScale);
		options.inTargetDensity = targetDensity;
		// Cleared so the returned options decode pixels rather than only the bounds.
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Unlike the file overloads, this reads the caller's stream twice through a buffer and returns
	 * null if it can't be rewound; the stream is not closed here.
	 */
	public static Bitmap decodeBitmap(InputStream is, int tWidth, int tHeight,
			int targetDensity) {
		final Options options = new BitmapFactory.Options();
		// Marked so that the real decode reads again what the bounds pass consumed.
		is = new BufferedInputStream(is);
		// Integer.MAX_VALUE as the read limit keeps the mark valid however much the bounds decode
		// reads, at the cost of holding all of it in the buffer.
		is.mark(Integer.MAX_VALUE);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		Log.d(TAG, "before scale:width:" + options.outWidth + ",height:"
				+ options.outHeight);
		options.inSampleSize = calculateInSampleSize(options, tWidth, tHeight);

		double xSScale = (double) options.outWidth / options.inSampleSize / tWidth;
		double ySScale = (double) options.outHeight / options.inSampleSize / tHeight;
		double finalScale = 1;
		if (xSScale > ySScale) {
			finalScale = xSScale;
		} else {
			finalScale = ySScale;
		}

		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDensity = (int) (targetDensity * finalScale);
		options.inTargetDensity = targetDensity;
		options.inJustDecodeBounds = false;
		try {
			// Rewinds to the mark so the full decode starts again from the first byte.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		if (bitmap != null) {
			Log.d(TAG,
					"after scale:width:" + bitmap.getWidth() + ",height:"
							+ bitmap.getHeight());
		}
		return bitmap;
	}

	/**
	 * Same two-pass decode as the BitmapInfo overload, but with explicit bounds, and an
	 * IOException reaches the caller.
	 */
	public static Bitmap decodeBitmap(File file, int tWidth, int tHeight,
			int targetDensity) throws IOException {
		final Options options = createBitmapOptions(file, tWidth, tHeight,
				targetDensity);
		Bitmap bitmap;
		try (FileInputStream in = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		if (bitmap != null) {
			Log.d(TAG,
					"after scale:width:" + bitmap.getWidth() + ",height:"
							+ bitmap.getHeight());
		}
		return bitmap;
	}

	/**
	 * Doubles the sample size while both halved dimensions, divided by it, still exceed the
	 * request, so it stops as soon as either side would fit. For 4000x3000 into 500x500, the
	 * halves are 2000 and 1500, giving 2, then 4, and 1500/4 = 375 ends the loop, so 4 is
	 * returned. It stays 1 when neither dimension exceeds its request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			while (heightRatio / inSampleSize > reqHeight
					&& widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
