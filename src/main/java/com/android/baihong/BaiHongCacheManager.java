/*
 * Builds cache directory paths on external storage and writes PNG copies of bitmaps into the icon
 * cache. The two init overrides fill the inherited FILE_CACHE_DIR and ICON_CACHE_DIR fields from
 * the static path getters, so all three paths share the root SDCARD_PATH plus FILE_CACHE_PATH.
 */
package com.android.baihong;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elrazo.app.cache.CacheManager;
import com.elrazo.app.cache.SDFileCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaiHongCacheManager extends CacheManager {
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory() + File.separator;
	/**
	 * Not final, so reassigning it changes every path the getters below return afterwards.
	 */
	public static String FILE_CACHE_PATH = "Baihong"
			+ File.separator;
	public static final String CIRCLE_SUFFIX = "circle";


	@Override
	protected void initFileCacheDir() {
		FILE_CACHE_DIR = getFileCacheDir();
	}

	@Override
	protected void initIconCacheDir() {
		ICON_CACHE_DIR = getIconCacheDir();
	}

	public static String getIconCacheDir() {
		return SDCARD_PATH + FILE_CACHE_PATH + "IconCache" + File.separator;
	}

	public static String getFileCacheDir() {
		return SDCARD_PATH + FILE_CACHE_PATH + "FileCache" + File.separator;
	}
	
	public static String getRecordFileCacheDir() {
		return SDCARD_PATH + FILE_CACHE_PATH + "RecordFileCache" + File.separator;
	}

	/**
	 * Compresses bm to PNG at quality 100 into the icon-type path that SDFileCache derives from
	 * url, creating missing parent directories first; an existing file is truncated and rewritten.
	 * A null bitmap writes nothing, and IO errors are printed rather than thrown.
	 */
	public void saveCacheFile(String url, Bitmap bm) {
		if (null != bm) {
			try {
				String filePath = SDFileCache.createFilePath(url,
						CACHE_TYPE_ICON);
				File file = new File(filePath);
				if (file.exists()) {
				} else {
					if (!file.getParentFile().exists()) {
						if (file.getParentFile().mkdirs()) {
							file.createNewFile();
						}

					} else {
						file.createNewFile();
					}

				}
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
