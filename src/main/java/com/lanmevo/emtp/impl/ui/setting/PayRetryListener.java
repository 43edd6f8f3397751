/*
 * Dialog button handler that starts payment again by calling startPayment on the payment setting
 * page.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.DialogInterface;

final class PayRetryListener implements DialogInterface.OnClickListener {
	final PaySettingPage page;
	PayRetryListener(PaySettingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.startPayment();
	}
}
