/*
 * Runs on the UI thread and ends whatever dialog ShowProgressTask left in the shared helper field.
 */
package com.alipay.android.app.dialog;

/**
 * Dismisses the helper's progress dialog, on the UI thread, and drops it.
 */
final class HideProgressTask implements Runnable {
	private final ProgressHelper helper;

	HideProgressTask(ProgressHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void run() {
		if (helper.progressDialog != null) {
			helper.progressDialog.dismiss();
			// Clearing the field makes the next show build a new dialog.
			helper.progressDialog = null;
		}
	}
}
