/*
 * A two-level cache of icons and files keyed by URL. Lookups try the in-memory FileMemCache first,
 * then fall back to the disk path that SDFileCache derives from the URL and cache type, and store
 * what they find back in memory. Subclasses supply the two init hooks, which the constructor calls
 * icon first, then file. The save methods pass straight through to SDFileCache.
 */
package com.elrazo.app.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public abstract class CacheManager {
	/**
	 * Resolved once, at class load, from external storage, and ends with a separator so names can
	 * be appended directly.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory() + File.separator;
	public static String FILE_CACHE_DIR;
	public static String ICON_CACHE_DIR;

	public static int CACHE_TYPE_ICON = 1;
	public static int CACHE_TYPE_FILE = 2;

	/**
	 * The abstract hooks run from this constructor, so they execute before the subclass's own
	 * field initialisers.
	 */
	public CacheManager() {
		initIconCacheDir();
		initFileCacheDir();
	}

	protected abstract void initFileCacheDir();

	protected abstract void initIconCacheDir();

	/**
	 * Returns null for a null URL or when neither cache yields a decodable image; any exception is
	 * printed and ends the lookup. A bitmap decoded from disk is kept in memory under the URL, so
	 * later calls hit.
	 */
	public Bitmap getBitmap(String url, BitmapInfo bmInfo) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = (Bitmap) FileMemCache.getInstance().getCache(url);
			if (bitmap == null) {
				String filePath = SDFileCache.createFilePath(url,
						CACHE_TYPE_ICON);
				bitmap = BitmapUtil.decodeBitmap(new File(filePath), bmInfo);
				if (bitmap != null) {
					FileMemCache.getInstance().putCache(url, bitmap);
				} else {
					Log.i("image_cache", "discard: " + url);
				}
			} else {
				Log.i("image_cache", "hit: " + url);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A bitmap with a zero or negative side gets its disk file deleted and the time of the
		// delete logged, but it is still returned.
		if (bitmap != null && (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)) {
			long t1 = System.currentTimeMillis();
			SDFileCache.deleteFile(url, CACHE_TYPE_ICON);
			long t2 = System.currentTimeMillis();
			Log.i("CacheManager_imageError", "" + (t2 - t1));
		}
		return bitmap;
	}

	/**
	 * Existence is never checked: a miss builds the expected path and caches that File in memory,
	 * so later calls return it even before anything is written there.
	 */
	public File getFile(String url) {
		if (url == null) {
			return null;
		}
		File f = null;
		try {
			f = (File) FileMemCache.getInstance().getCache(url);
			if (f == null) {
				String filePath = SDFileCache.createFilePath(url,
						CACHE_TYPE_FILE);
				f = new File(filePath);
				if (f != null) {
					FileMemCache.getInstance().putCache(url, f);
				}
			} else {
				Log.i("file_cache", "hit: " + url);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}

	public void putCache(String url, Object value) {
		FileMemCache.getInstance().putCache(url, value);
	}

	public String saveCacheFile(String url, InputStream is, long fileLength,
			int cacheType) {
		return SDFileCache.saveCacheFile(url, is, fileLength, cacheType);
	}

	public String saveCacheFile(String url, byte[] buffer, int cacheType) {
		return SDFileCache.saveCacheFile(url, buffer, cacheType);
	}

	public String saveCacheFile(String url, byte[] buffer) {
		return SDFileCache.saveCacheFile(url, buffer, CACHE_TYPE_ICON);
	}

	public String saveBitmapCacheFile(String url, Bitmap bm) {
		return SDFileCache.saveCacheFile(url, bm, CACHE_TYPE_ICON);
	}
}
