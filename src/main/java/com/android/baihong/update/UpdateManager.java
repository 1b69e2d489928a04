/*
 * Checks the server for a newer version and, if the user agrees, downloads and installs it.
 * checkUpdate registers this object as VersionManager's listener and submits a request. onSuccess
 * compares the returned versionCode with the installed one and shows the notice dialog only when
 * the server's code is higher. Accepting opens the progress dialog and starts downloadApk on a
 * background thread, which writes the apk to the cache folder and posts DOWNLOAD and
 * DOWNLOAD_FINISH messages to mHandler on the main looper. downloadUrl, mSavePath and progress are
 * shared between the UI thread and that download thread.
 */
package com.android.baihong.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.android.baihong.BaiHongCacheManager;
import com.android.baihong.R;
import com.android.baihong.http.entity.VersionEntity;
import com.android.baihong.http.manager.VersionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest versionCode; when it is above the app's own, offers to download
 * the apk into the file cache folder and then starts its install.
 */
public class UpdateManager implements VersionManager.VersionListener {
	private static final int DOWNLOAD = 1; // 下载中
	private static final int DOWNLOAD_FINISH = 2; // 下载结束
	/**
	 * downloadApk writes this name under mSavePath and installApk opens the same name, so both
	 * steps depend on it.
	 */
	private static final String APK_NAME = "baihong.apk";

	private Context mContext;
	private String downloadUrl;
	private String mSavePath;
	/**
	 * Percent done, written by the download thread before each DOWNLOAD message and read by
	 * handleMessage on the UI thread.
	 */
	private int progress;
	/**
	 * Set by the cancel button on the UI thread, read by the download thread.
	 */
	private volatile boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper so the download thread's messages touch the ProgressBar and dialog
	 * only on the UI thread; showDownloadDialog sets mProgress and mDownloadDialog before the
	 * download starts, so they exist when the first message arrives.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		VersionManager versionManager = VersionManager.newInstance();
		versionManager.setVersionListener(this);
		versionManager.submit(new VersionEntity());
	}

	@Override
	public void onSuccess(int versionCode, String url) {
		// Example: server 12 against installed 11 shows the dialog, while an equal or lower code
		// does nothing. If the installed code can't be read it is 0, so any positive server code
		// offers the update.
		if (versionCode > getVersionCode(mContext)) {
			downloadUrl = url;
			showNoticeDialog();
		}
	}

	/**
	 * The versionCode of the installed app; 0 if it can't be read.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true; // 下载线程在下一次读取后停止
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started after show() so the dialog and mProgress already exist when the first progress
		// message is handled.
		downloadApk();
	}

	/**
	 * Downloads on its own thread; progress and the end go to the UI thread through mHandler. A
	 * cancelled download stops without installing.
	 */
	private void downloadApk() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mSavePath = BaiHongCacheManager.getFileCacheDir();
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File dir = new File(mSavePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, APK_NAME));
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// cancelUpdate is checked before each read, so a cancel stops the loop within
					// one 1024-byte chunk; a read returning 0 or -1 also ends it.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Float division, then percent: 512000 of 1024000 bytes gives 0.5 * 100 =
						// 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD); // 更新进度
					}
					fos.close();
					is.close();
					conn.disconnect();
					// After a cancel no finish message is sent, so the dialog is not dismissed by
					// the handler and nothing is installed.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH); // 下载完成
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, APK_NAME);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type routes this view intent to the system package installer;
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
