/*
 * Handles the payment progress dialog's button by re-enabling the payment page's OK button, so
 * payment can be started again, and then cancelling the progress dialog.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.DialogInterface;

import com.lanmevo.emtp.ui.R;

final class PayDialogCancelListener implements DialogInterface.OnClickListener {
	final PaySettingPage page;
	PayDialogCancelListener(PaySettingPage page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		page.findViewById(R.id.func_setting_ok_btn).setEnabled(true);
		page.progressDialog.cancel();
	}
}
