/*
 * On Yes, sends the fixed Desc_EM_suject_use_msg text to peerTel by SMS. divideMessage splits it
 * into parts that each fit one message, and each part is sent with no sent or delivery callbacks,
 * so the outcome is not reported back.
 */
package com.lanmevo.emtp.ui;

import android.content.DialogInterface;
import android.telephony.SmsManager;

import java.util.List;

final class SmsSendClickListener implements DialogInterface.OnClickListener {
	final NumberErrorDialogTask task;
	private final String peerTel;

	SmsSendClickListener(NumberErrorDialogTask numberErrorDialogTask,String peerTel) {
		task = numberErrorDialogTask;
		this.peerTel = peerTel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String msg = task.receiver.activity.getString(R.string.Desc_EM_suject_use_msg);
		SmsManager sms = SmsManager.getDefault();
		List<String> messages = sms.divideMessage(msg);
		for (String text : messages) {
			sms.sendTextMessage(peerTel, null, text, null, null);
		}
	}
}
