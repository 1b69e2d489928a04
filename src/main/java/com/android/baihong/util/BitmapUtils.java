package com.android.baihong.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.baihong.BaiHongCacheManager;
import com.elrazo.app.cache.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	/**
	 * Writes the image at path, scaled to fit maxWidth x maxHeight, as a JPEG of the same file name
	 * into the file cache folder and returns the new file's path.
	 */
	public static String getThumbUploadPath(String path, int maxWidth, int maxHeight) throws IOException {
		File src = new File(path);
		Bitmap bm = BitmapUtil.decodeBitmap(src, maxWidth, maxHeight, DisplayMetrics.DENSITY_DEFAULT);
		File thumb = new File(BaiHongCacheManager.getFileCacheDir(), src.getName());
		thumb.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(thumb);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return thumb.getPath();
	}
}
