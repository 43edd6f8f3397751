/*
 * Shown for dial-failure reason 3 with an all-digit number. Yes hands the number to
 * SmsSendClickListener, which sends an SMS to it; No just closes the dialog.
 */
package com.lanmevo.emtp.ui;

import android.app.AlertDialog;

import com.lanmevo.emtp.impl.des.UiHelper;

final class NumberErrorDialogTask implements Runnable {
	final MainActivityReceiver receiver;
	private final String peerTel;

	NumberErrorDialogTask(MainActivityReceiver mainActivityReceiver,String peerTel) {
		receiver = mainActivityReceiver;
		this.peerTel = peerTel;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(receiver.activity)
				.setTitle(receiver.activity.getString(R.string.DailTipDlgTitle))
				.setMessage(receiver.activity.getString(R.string.Desc_EM_SOUND_number_error_msg))
				.setPositiveButton(receiver.activity.getString(R.string.btn_yes), new SmsSendClickListener(this,peerTel))
				.setNegativeButton(receiver.activity.getString(R.string.btn_no), null);

		UiHelper.showDialog(builder);
	}
}
