package com.alipay.android.app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * show and dismiss are posted to the activity's UI thread, so they may be called from any thread.
 * isShowing reads the dialog directly.
 */
public final class ProgressHelper {
	Activity activity;
	ProgressDialog progressDialog;

	public ProgressHelper(Activity activity) {
		this.activity = activity;
	}

	public final boolean isShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * 显示提示框
	 */
	public final void show() {
		int stringId = DialogResources.getString_processing();
		CharSequence message = activity.getText(stringId);
		Runnable runnable = new ShowProgressTask(this, message);
		activity.runOnUiThread(runnable);
	}

	/**
	 * 取消提示框
	 */
	public final void dismiss() {
		Runnable runnable = new HideProgressTask(this);
		activity.runOnUiThread(runnable);
	}
}
