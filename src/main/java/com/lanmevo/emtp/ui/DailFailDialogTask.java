/*
 * Turns a dial-failure reason code into a localized message and shows it in a dialog with only an
 * OK button. MainActivityReceiver builds one for each dial-failure broadcast and posts it after
 * one second; the receiver's activity field supplies the strings and owns the dialog.
 */
package com.lanmevo.emtp.ui;

import android.app.AlertDialog;

import com.lanmevo.emtp.impl.des.UiHelper;

final class DailFailDialogTask implements Runnable {
	final MainActivityReceiver receiver;
	private final int reason;

	DailFailDialogTask(MainActivityReceiver mainActivityReceiver,int reason) {
		receiver = mainActivityReceiver;
		this.reason = reason;
	}

	@Override
	public final void run() {
		String msg;
		// Each known code picks its own string resource, and any unlisted code, such as 1, 2 or
		// 15, falls to the unknown-error text. Code 3 lands here only when MainActivityReceiver
		// did not send it to the SMS offer.
		switch (reason) {
		case 6:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_peer_rejected);
			break;
		case 3:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_number_error_2);
			break;
		case 4:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_no_answer);
			break;
		case 9:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_peer_offline);
			break;
		case 10:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_timeout);
			break;
		case 11:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_busy);
			break;
		case 8:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_peer_owe_fee);
			break;
		case 7:
			// Writing lastTipTime here also holds back refreshStatus's 410 dialog for the next
			// hour, because that case compares against the same field.
			receiver.activity.lastTipTime = System.currentTimeMillis();
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_owe_fee);
			break;
		case 5:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_call_fail);
			break;
		case 12:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_login_first);
			break;
		case 13:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_no_relay);
			break;
		case 14:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_myself_call);
			break;
		case 16:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_Work_As_Sleep);
			break;
		default:
			msg = receiver.activity.getString(R.string.Desc_EM_SOUND_unkown_error);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(receiver.activity)
				.setTitle(receiver.activity.getString(R.string.DailTipDlgTitle)).setMessage(msg)
				.setPositiveButton(receiver.activity.getString(R.string.btn_ok), null);
		UiHelper.showDialog(builder);
	}
}
