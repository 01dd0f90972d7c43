/*
 * Offers and installs a newer client APK. checkUpdate compares a server version with the installed
 * versionCode and, when the server's is newer, shows a notice whose update button opens a progress
 * dialog and starts a background download. The download thread shares the progress value, the
 * cancel flag and the target file with the main thread. It reports only through mHandler, which
 * runs on the main looper, so the dialog and the progress bar are touched only there.
 */
package com.dorvalix.mlsy.qihoo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客户端 APK 更新：提示、下载、安装。
 */
public class UpdateMgr {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private String mDownloadUrl;
	private File mApkFile;
	/**
	 * Written by the download thread just before each DOWNLOAD message and read when the handler
	 * receives that message.
	 */
	private int progress;
	/**
	 * Set by the cancel button on the main thread and checked by the download loop before each
	 * read.
	 */
	private boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 更新进度
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateMgr(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns 0 when the package lookup fails, so any positive server version then counts as
	 * newer.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 在主线程调用。updatetype 为 1 时强制更新，不提供“稍后更新”。
	 */
	public void checkUpdate(int updatetype, String downloadurl, int clientversion) {
		// Only a strictly greater version starts an update: with 3 installed, clientversion 3
		// shows the no-update toast and 4 shows the notice.
		if (clientversion > getVersionCode(mContext)) {
			mDownloadUrl = downloadurl;
			showNoticeDialog(updatetype);
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private void showNoticeDialog(int updatetype) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// A forced update (type 1) cannot be dismissed with back, and because it also gets no
		// negative button, the update button is the only choice.
		builder.setCancelable(updatetype != 1);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		});
		// 按钮点击后对话框自行关闭
		if (updatetype != 1)
			builder.setNegativeButton(R.string.soft_update_later, null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.soft_update_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Cleared before the thread starts, so a cancel from an earlier download does not stop
		// this one at once.
		cancelUpdate = false;
		// The file always has the same name, so each download overwrites the previous one.
		mApkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(mApkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Float division keeps the fraction: 2048 of 5000 bytes gives 40.96, which is
					// cut to 40, while integer division would stay at 0 until the end.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				// 下载完成且未取消时安装
				if (!cancelUpdate)
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, because such a context can start an activity
		// only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
