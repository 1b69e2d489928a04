/*
 * Puts a remote image into an ImageView, a Button, or the inner view of a loading wrapper. A
 * bitmap already held by the shared BaiHongCacheManager is used at once; otherwise an AsyncTask
 * downloads the bytes, saves them to the icon cache, decodes them with the caller's BitmapInfo and
 * caches the bitmap. Back on the UI thread the task applies the bitmap, or the failure bitmap if
 * loading produced none, and hides any progress bar. The single listener current at completion
 * time hears every finished task.
 */
package com.android.baihong;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.baihong.view.LoadingImageView;
import com.android.baihong.view.ZoomableImageView;
import com.android.baihong.view.ZoomableLoadingImageView;
import com.elrazo.app.cache.BitmapInfo;
import com.elrazo.app.cache.BitmapUtil;
import com.elrazo.app.cache.CacheManager;
import com.elrazo.app.net.Http;

import java.io.File;
import java.io.IOException;

public class ImageLoader {
	private static ImageLoader mInstance;
	private static BaiHongCacheManager cacheManager;
	private Bitmap mFailureBm;
	private ImageLoadListener mListener;

	private ImageLoader() {

	}

	/**
	 * Lazily creates both the singleton and the static cache manager, so loadImg depends on
	 * getInstance having run first.
	 */
	public static ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		if (cacheManager == null) {
			cacheManager = new BaiHongCacheManager();
		}

		return mInstance;
	}

	/**
	 * Bitmap used when download or decode yields nothing; if unset, failures pass null to the
	 * views and the listener.
	 */
	public void setFailureBm(Bitmap bm) {
		this.mFailureBm = bm;
	}

	/**
	 * A cache hit sets the bitmap synchronously and clears padding. A miss starts a new task for
	 * each call, so repeated calls for one URL download it each time. Null or empty URLs leave the
	 * view unchanged.
	 */
	public void loadImg(String url, ImageView view, BitmapInfo bmInfo) {
		if (url == null || url.equals(""))
			return;
		Bitmap bm = cacheManager.getBitmap(url, bmInfo);
		if (bm != null) {
			view.setImageBitmap(bm);
			view.setPadding(0, 0, 0, 0);
		} else {
			ImgLoadTask task = new ImgLoadTask(view, bmInfo);
			task.execute(url);
		}
	}

	public void loadImg(String url, LoadingImageView view, BitmapInfo bmInfo) {
		if (url == null || url.equals(""))
			return;
		Bitmap bm = cacheManager.getBitmap(url, bmInfo);
		if (bm != null) {
			view.imageView.setImageBitmap(bm);
			view.pbLoading.setVisibility(View.GONE);
		} else {
			ImgLoadTask task = new ImgLoadTask(view, bmInfo);
			task.execute(url);
		}
	}

	public void loadImg(String url, ZoomableLoadingImageView view, BitmapInfo bmInfo) {
		if (url == null || url.equals(""))
			return;
		Bitmap bm = cacheManager.getBitmap(url, bmInfo);
		if (bm != null) {
			view.imageView.setImageBitmap(bm);
			view.pbLoading.setVisibility(View.GONE);
		} else {
			ImgLoadTask task = new ImgLoadTask(view, bmInfo);
			task.execute(url);
		}
	}

	/**
	 * Bounds are set to the bitmap's pixel size because setCompoundDrawables draws nothing without
	 * bounds; the image goes in the top slot.
	 */
	public void loadImg(String url, Button view, BitmapInfo bmInfo) {
		if (url == null || url.equals(""))
			return;
		Bitmap bm = cacheManager.getBitmap(url, bmInfo);
		if (bm != null) {
			Drawable dw = new BitmapDrawable(bm);
			dw.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			view.setCompoundDrawables(null, dw, null, null);
		} else {
			ImgLoadTask task = new ImgLoadTask(view, bmInfo);
			task.execute(url);
		}
	}

	/**
	 * ImgLoadTask 加载图片的异步任务
	 * 
	 */
	private class ImgLoadTask extends AsyncTask<String, String, Bitmap> {
		/**
		 * Holds the target view, or the inner image view of a LoadingImageView or
		 * ZoomableLoadingImageView.
		 */
		View imageView;
		/**
		 * Null for plain views, so only the wrapper loads hide a progress bar.
		 */
		ProgressBar pbLoading;
		private BitmapInfo mBmInfo;
		/**
		 * Set in doInBackground and reported to the listener in onPostExecute.
		 */
		private String url;

		public ImgLoadTask(View imageView, BitmapInfo mBmInfo) {
			super();
			this.imageView = imageView;
			this.mBmInfo = mBmInfo;
		}

		public ImgLoadTask(LoadingImageView imageView, BitmapInfo mBmInfo) {
			super();
			this.imageView = imageView.imageView;
			this.pbLoading = imageView.pbLoading;
			this.mBmInfo = mBmInfo;
		}

		public ImgLoadTask(ZoomableLoadingImageView imageView, BitmapInfo mBmInfo) {
			super();
			this.imageView = imageView.imageView;
			this.pbLoading = imageView.pbLoading;
			this.mBmInfo = mBmInfo;
		}

		/**
		 * Runs off the UI thread. Any exception stops the chain and returns whatever bm held,
		 * normally null, so a failed load still reaches onPostExecute.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			url = params[0];
			try {
				byte[] b =  Http.downloadFileByte(url);
				String filePath = cacheManager.saveCacheFile(url, b,
						CacheManager.CACHE_TYPE_ICON);
				bm = BitmapUtil.decodeBitmap(new File(filePath), mBmInfo);
				cacheManager.putCache(url, bm);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bm;
		}

		/**
		 * Runs on the UI thread. The view's type decides how the bitmap is applied, and a Button
		 * gets nothing when even the failure bitmap is null.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (null == result) {
				result = mFailureBm;
			}
			if (imageView != null) {				
				if (imageView instanceof ImageView) {
					((ImageView) imageView).setImageBitmap(result);
					imageView.setPadding(0, 0, 0, 0);
				} else if (imageView instanceof ZoomableImageView) {
					((ZoomableImageView) imageView).setImageBitmap(result);					
				} else if (imageView instanceof Button) {
					if (result != null) {
						Drawable dw = new BitmapDrawable(result);
						dw.setBounds(0, 0, result.getWidth(), result.getHeight());
						((Button) imageView).setCompoundDrawables(null, dw, null, null);
					}
				}
				if (pbLoading != null) {
					pbLoading.setVisibility(View.GONE);
				}
			}

			// The listener is read now, not when the task started, so it reflects the latest
			// setImageLoadListener call.
			if (mListener != null) {
				mListener.onImageLoaded(url,result);
			}

		}

	}

	/**
	 * Replaces any earlier listener; one listener serves all loads.
	 */
	public void setImageLoadListener(ImageLoadListener l) {
		this.mListener = l;
	}

	public interface ImageLoadListener {
		public void onImageLoaded(String url,Bitmap bm);
	}
}
