/*
 * Shows and hides a progress dialog for an activity. It posts ShowProgressTask and
 * HideProgressTask to the activity's UI thread, so show() and dismiss() can be called from any
 * thread. Both tasks receive this helper.
 */
package com.alipay.android.app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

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
		CharSequence message = activity.getText(DialogResources.getString_processing());
		activity.runOnUiThread(new ShowProgressTask(this, message));
	}

	/**
	 * 取消提示框
	 */
	public final void dismiss() {
		activity.runOnUiThread(new HideProgressTask(this));
	}
}
