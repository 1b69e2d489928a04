/*
 * Stores downloaded bytes on disk at a path derived from the URL and the cache type, so the same
 * URL and type always map to the same file. Byte arrays and bitmaps, which are first encoded as
 * PNG, are passed on to the stream variant. That variant copies the data in 8 KB chunks, checks
 * the byte count and removes a partial file on failure. deleteFile derives the path the same way.
 */
package com.elrazo.app.cache;

import android.graphics.Bitmap;

import com.android.baihong.util.MD5Util;
import com.elrazo.app.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files live in CacheManager's icon or file cache folder, named by the MD5 hex of their url.
 */
public class SDFileCache {

	/**
	 * Any cacheType other than CACHE_TYPE_FILE falls back to the icon folder. The hash is appended
	 * directly to the folder constant, and no separator is added here.
	 */
	public static String createFilePath(String url, int cacheType) {
		String dir = cacheType == CacheManager.CACHE_TYPE_FILE ? CacheManager.FILE_CACHE_DIR
				: CacheManager.ICON_CACHE_DIR;
		return dir + MD5Util.getMD5(url);
	}

	public static void deleteFile(String url, int cacheType) {
		new File(createFilePath(url, cacheType)).delete();
	}

	public static String saveCacheFile(String url, byte[] buffer, int cacheType) {
		return saveCacheFile(url, new ByteArrayInputStream(buffer), buffer.length, cacheType);
	}

	public static String saveCacheFile(String url, Bitmap bm, int cacheType) {
		return saveCacheFile(url, ImageUtil.bitmapToBytePNG(bm), cacheType);
	}

	/**
	 * Returns null, leaving no file, when writing fails or fewer than fileLength bytes arrive.
	 */
	public static String saveCacheFile(String url, InputStream is, long fileLength, int cacheType) {
		String path = createFilePath(url, cacheType);
		File file = new File(path);
		// The folder is created on first use. Its result is not checked, so a folder that cannot
		// be made shows up as the IOException from FileOutputStream below.
		file.getParentFile().mkdirs();
		try {
			long total = 0;
			// FileOutputStream truncates an earlier file for the same URL, so a second save
			// replaces it.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8 * 1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
				}
			} finally {
				// Closing in finally releases the file before the catch deletes it, even when a
				// read or write fails midway.
				out.close();
			}
			// Only a short count fails. With fileLength 1000 and 600 bytes read, the file is
			// deleted and null is returned. Bytes beyond fileLength are kept, and a length of 0
			// never fails.
			if (total < fileLength) {
				throw new IOException("short read: " + total + " of " + fileLength);
			}
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}
}
