/*
 * Handles version update messages for a VersionUpdater on the thread whose Looper was current when
 * it was built. Message 2 closes the progress dialog, then shows the install confirmation when it
 * carries a non-empty APK path, or a download-failed alert otherwise. Other codes pass straight to
 * the base handler. Exceptions are printed and logged so a failing dialog does not escape the
 * handler.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

final class UpdateHandler extends Handler {

	final VersionUpdater updater;
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 2:
				// 取消进度条
				updater.dismissProgress();
				// 安装新版本
				String apkFilePath = (String) msg.obj;
				// A null or empty path is treated as a failed download; break skips the failure
				// alert.
				if (!TextUtils.isEmpty(apkFilePath)) {
					updater.showInstallConfirm(updater.context, apkFilePath);
					break;
				}
				// 提示下载失败
				AlertDialog.Builder dialog = new AlertDialog.Builder(updater.context);
				dialog.setIcon(R.drawable.info);
				dialog.setTitle(updater.context.getResources().getString(R.string.confirm_install_hint));
				dialog.setMessage(updater.context.getResources().getString(R.string.setting_version_download_fail));
				// A null listener means the button only closes the alert.
				dialog.setPositiveButton(R.string.Ensure, null);
				dialog.show();
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.logException("ex.cr", e, updater.context);
		}
	}
	
	UpdateHandler(VersionUpdater versionUpdater) {
		super();		
		updater = versionUpdater;
	}
}
