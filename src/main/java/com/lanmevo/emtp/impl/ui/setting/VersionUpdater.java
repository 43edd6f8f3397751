/*
 * Drives an app version download. showDownload resets the cancel flag, shows a cancellable
 * horizontal progress dialog and starts a named worker thread running DownloadAndReportRunnable
 * with a fixed cache path. download passes the progress dialog and this object, as the
 * CancelChecker, to FileDownloader. Cancelling the dialog sets the cancel flag, which isCancelled
 * reports. UpdateHandler later dismisses the progress and shows the install confirmation or a
 * failure alert.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

public final class VersionUpdater implements DialogInterface.OnCancelListener, CancelChecker {

	ProgressDialog progressDialog = null;
	Context context = null;
	/**
	 * Volatile because the dialog sets it on the UI thread while the download thread reads it
	 * through isCancelled.
	 */
	volatile boolean cancelled = false;
	Handler handler;

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelled = true;
	}
	
	public VersionUpdater(Context context) {
		// Built inside the constructor, so the handler binds to the constructing thread's Looper,
		// and the dialogs it shows run there.
		handler = new UpdateHandler(this);
		this.context = context;
	}
	
	/** 显示安装提示 */
	public final void showInstallConfirm(Context context, final String apkFilePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.info);
		builder.setTitle(context.getResources().getString(R.string.confirm_install_hint));
		builder.setMessage(context.getResources().getString(R.string.setting_version_confirm_install));
		builder.setPositiveButton(R.string.Ensure, new InstallApkListener(this, apkFilePath, context));
		builder.setNegativeButton(context.getResources().getString(R.string.Cancel), new NoOpClickListener(this));
		builder.show();
	}
	
	@Override
	public final boolean isCancelled() {
		return cancelled;
	}
	
	public final boolean download(String url, String path) {
		// Stays false when FileDownloader throws, as well as when it reports failure.
		boolean result = false;
		try {
			FileDownloader downloader = new FileDownloader(context, progressDialog);
			result = downloader.download(url, path, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	final void dismissProgress() {
		try {
			// Nulling the field makes a second call do nothing.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.logException("ex.cr", e, context);
		}
	}
	
	public final void showDownload(String version, String url) {
		// Cleared first, so a cancel from an earlier download does not stop this one.
		cancelled = false;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.setting_version_update_title));
		progressDialog.setMessage(String.format(context.getString(R.string.setting_version_downloading), version));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Back cancels the dialog and calls onCancel, while touches outside it are ignored.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(context.getString(R.string.btn_cancel), new DialogDismissListener(this));
		progressDialog.setOnCancelListener(this);
		progressDialog.show();
		// Every download writes to the same file in the app's cache directory.
		String apkFilePath = context.getCacheDir().getAbsolutePath() + "/_tmp_.apk";
		Thread thread = new Thread(new DownloadAndReportRunnable(this, url, apkFilePath));
		thread.setName("VersionUpdatThread");
		thread.start();
	}
}
