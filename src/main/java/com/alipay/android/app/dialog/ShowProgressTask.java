/*
 * Works with HideProgressTask through the helper's progressDialog field, which both of them read
 * and write. Both run on the UI thread, so the field is not locked.
 */
package com.alipay.android.app.dialog;

import android.app.ProgressDialog;

/**
 * Shows the helper's progress dialog with the given message, on the UI thread. A dialog already
 * shown is reused, so one hide always closes it.
 */
final class ShowProgressTask implements Runnable {
	private final ProgressHelper helper;
	private final CharSequence message;

	ShowProgressTask(ProgressHelper helper, CharSequence message) {
		this.helper = helper;
		this.message = message;
	}

	@Override
	public final void run() {
		if (helper.progressDialog == null) {
			helper.progressDialog = new ProgressDialog(helper.activity);
		}
		// A reused dialog takes the newest message.
		helper.progressDialog.setMessage(message);
		helper.progressDialog.show();
	}
}
