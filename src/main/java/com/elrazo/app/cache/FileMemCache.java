/*
 * Keeps up to 40 objects in memory under string keys for the whole process, and drops entries by
 * access order.
 */
package com.elrazo.app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide memory cache keyed by url; past MAX_ENTRIES the least recently used entry goes.
 */
public class FileMemCache {
	private static final int MAX_ENTRIES = 40;
	private static FileMemCache mInstance;
	/**
	 * The true flag orders entries by access, so getCache moves an entry to the newest end; once a
	 * put makes 41 entries, removeEldestEntry drops the one unused for longest.
	 */
	private final Map<String, Object> mCache = new LinkedHashMap<String, Object>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private FileMemCache() {
	}

	public static synchronized FileMemCache getInstance() {
		if (mInstance == null) {
			mInstance = new FileMemCache();
		}
		return mInstance;
	}

	/**
	 * Synchronized even for reads, because a get on an access-ordered map reorders it.
	 */
	public synchronized Object getCache(String key) {
		return mCache.get(key);
	}

	public synchronized void putCache(String key, Object value) {
		mCache.put(key, value);
	}
}
