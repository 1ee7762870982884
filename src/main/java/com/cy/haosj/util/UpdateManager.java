/*
 * Runs an in-app update: showUpdateDialog offers the new version, and accepting it opens a
 * progress dialog and starts a background thread that downloads the package to a file. The thread
 * reports progress, completion or failure as Handler messages, so the progress bar and dialogs are
 * only touched in handleMessage. handleMessage finishes by launching the system installer or by
 * calling the error listener. The cancel button sets a volatile flag that the download loop checks
 * before every read, and the three listeners are optional.
 */
package com.cy.haosj.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.cy.haosj.R;
import com.cy.haosj.bean.UpdatePackInfo;
import com.cy.haosj.view.ConfirmCustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新: 提示有新版本, 下载安装包(显示进度), 下载完成后打开安装界面
 */
public class UpdateManager {

	/**
	 * Message codes for mHandler; DOWNLOAD carries the percentage in arg1 and DOWNLOAD_ERROR
	 * carries the error text in obj.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private Context mContext;
	private UpdatePackInfo mUpdateInfo;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File mApkFile;
	/** 取消下载, 下载线程读到后停止 */
	private volatile boolean cancelUpdate = false;

	private OnUpdateLaterListener onUpdateLaterListener;
	private OnUpdateCanceledListener onUpdateCanceledListener;
	private OnDownloadErrorListener onDownloadErrorListener;

	/**
	 * Bound to the looper of the thread that constructs the manager, so messages sent from the
	 * download thread are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				if (onDownloadErrorListener != null)
					onDownloadErrorListener.onErrorOccurred((String) msg.obj);
				break;
			}
		}
	};

	public UpdateManager(Context context, UpdatePackInfo updateInfo) {
		this.mContext = context;
		this.mUpdateInfo = updateInfo;
	}

	/**
	 * 提示新版本和更新内容: 立即更新开始下载, 以后再说通知 OnUpdateLaterListener
	 */
	public void showUpdateDialog() {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mContext.getString(R.string.soft_update_info,
				mUpdateInfo.getVersionName(), mUpdateInfo.getUpdateContent()));
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onUpdateLaterListener != null)
					onUpdateLaterListener.onUpdateLater();
			}
		});
		Dialog dialog = builder.create();
		// Not cancelable, so the back key cannot close it and the user must choose one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 下载进度框, 取消按钮停止下载 */
	private void showDownloadDialog() {
		View v = View.inflate(mContext, R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setView(v)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only sets the flag; the download thread finishes its current read, then
						// deletes the partial file itself.
						cancelUpdate = true;
						if (onUpdateCanceledListener != null)
							onUpdateCanceledListener.onUpdateCanceled();
					}
				}).create();
		mDownloadDialog.show();
		downloadApk();
	}

	/** 在线程里下载安装包到应用的外部文件目录(没有外部存储时用缓存目录) */
	private void downloadApk() {
		// The file is always named update.apk, so each download overwrites the previous one.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null)
			dir = mContext.getCacheDir();
		mApkFile = new File(dir, "update.apk");
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Any non-200 status is turned into an IOException so it takes the same error
					// path as network failures.
					conn = (HttpURLConnection) new URL(mUpdateInfo.getDownloadUrl()).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException("服务器返回 " + conn.getResponseCode());
					// HttpURLConnection gives -1 when the length is unknown, which turns off
					// progress updates below but not the download itself.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(mApkFile);
					try {
						byte[] buf = new byte[4096];
						long count = 0;
						int n, percent = 0;
						// cancelUpdate is checked before each read, so a cancel stops the loop
						// after at most one more 4096-byte chunk.
						while (!cancelUpdate && (n = is.read(buf)) != -1) {
							os.write(buf, 0, n);
							count += n;
							// 百分比变了才更新进度条
							if (length > 0 && count * 100 / length != percent) {
								percent = (int) (count * 100 / length);
								mHandler.obtainMessage(DOWNLOAD, percent, 0).sendToTarget();
							}
						}
					} finally {
						os.close();
						is.close();
					}
					// A cancelled download leaves a partial file, so it is deleted and no finish
					// message is sent.
					if (cancelUpdate)
						mApkFile.delete();
					else
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (IOException e) {
					// Failures after the user cancelled are dropped, since the progress dialog is
					// already gone.
					if (!cancelUpdate)
						mHandler.obtainMessage(DOWNLOAD_ERROR, "下载失败: " + e.getMessage()).sendToTarget();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	/** 打开系统的安装界面 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void setOnUpdateLaterListener(OnUpdateLaterListener listener) {
		this.onUpdateLaterListener = listener;
	}

	public void setOnUpdateCanceledListener(OnUpdateCanceledListener listener) {
		this.onUpdateCanceledListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		this.onDownloadErrorListener = listener;
	}

	public interface OnUpdateLaterListener {
		public void onUpdateLater();
	}

	public interface OnUpdateCanceledListener {
		public void onUpdateCanceled();
	}

	public interface OnDownloadErrorListener {
		public void onErrorOccurred(String errorMessage);
	}
}
